/*
 * Carries one test group row between the database and the screens as plain fields. Values pass
 * through setters and getters with no checks and no derived values.
 */
package com.cmcc.speedtest.component.uidata;

/**
 * One run of a test plan, a row of TestResultTable.
 */
public class TestResultGroupBean {
	/**
	 * Row id of the group; the result items of this group carry it in TestResultItem.testId.
	 */
	private int id;
	/**
	 * Id of the test plan that was run; the title is kept beside it so the row can be shown
	 * without loading the plan.
	 */
	private int testPlanId;
	private String testPlanTitle;
	/**
	 * Start time kept as text, so its format is whatever the writer used.
	 */
	private String startTime;
	private float testTime;
	private int testType;
	private int testTypeNumber;
	private int testNumber;
	private String netType;
	private String location;
	private String address;
	private int level;
	private int result_grade;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTestPlanId() {
		return testPlanId;
	}

	public void setTestPlanId(int testPlanId) {
		this.testPlanId = testPlanId;
	}

	public String getTestPlanTitle() {
		return testPlanTitle;
	}

	public void setTestPlanTitle(String testPlanTitle) {
		this.testPlanTitle = testPlanTitle;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public float getTestTime() {
		return testTime;
	}

	public void setTestTime(float testTime) {
		this.testTime = testTime;
	}

	public void setTestType(int testType) {
		this.testType = testType;
	}

	public int getTestTypeNumber() {
		return testTypeNumber;
	}

	public void setTestTypeNumber(int testTypeNumber) {
		this.testTypeNumber = testTypeNumber;
	}

	public int getTestNumber() {
		return testNumber;
	}

	public void setTestNumber(int testNumber) {
		this.testNumber = testNumber;
	}

	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getResult_grade() {
		return result_grade;
	}

	public void setResult_grade(int result_grade) {
		this.result_grade = result_grade;
	}
}
