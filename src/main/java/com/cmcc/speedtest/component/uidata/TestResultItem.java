/*
 * Abstract base that gives every test type's result item the same row id, group id and level with
 * the same accessors; subclasses add the values of their own type.
 */
package com.cmcc.speedtest.component.uidata;

/**
 * Base of the per-type result items: the row id, the id of the test group it belongs to, and its
 * level.
 */
public abstract class TestResultItem {
	private int id;
	private int testId;
	private int level;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTestId() {
		return testId;
	}

	public void setTestId(int testId) {
		this.testId = testId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
