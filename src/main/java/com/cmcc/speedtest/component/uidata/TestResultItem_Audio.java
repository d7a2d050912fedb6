/*
 * Holds a call test result: network type, planned and actual test time, call length and failure
 * count. getLevel and setLevel override methods that TestResultItem declares, and keep the level
 * in this subclass's own field.
 */
package com.cmcc.speedtest.component.uidata;

public class TestResultItem_Audio extends TestResultItem{
	private String netType; //网络类型
	private float defineTestTime; //定义测试时间
	private float testTime;	 //实际测试时间
	private float callTime; //通话时长
	private int failedNumber; //失败次数
	/**
	 * This backs the overridden level accessors, so level reads and writes go through this field.
	 */
	private int level;
	public String getNetType() {
		return netType;
	}
	public void setNetType(String netType) {
		this.netType = netType;
	}
	public float getDefineTestTime() {
		return defineTestTime;
	}
	public void setDefineTestTime(float defineTestTime) {
		this.defineTestTime = defineTestTime;
	}
	public float getTestTime() {
		return testTime;
	}
	public void setTestTime(float testTime) {
		this.testTime = testTime;
	}
	public float getCallTime() {
		return callTime;
	}
	public void setCallTime(float callTime) {
		this.callTime = callTime;
	}
	public int getFailedNumber() {
		return failedNumber;
	}
	public void setFailedNumber(int failedNumber) {
		this.failedNumber = failedNumber;
	}
	@Override
	public int getLevel() {
		return level;
	}
	@Override
	public void setLevel(int level) {
		this.level = level;
	}

}
