/*
 * Adds a call duration and a number to dial to a plan step; callNumber stays null until set.
 */
package com.cmcc.speedtest.component.testplan;

public class TestPlanItem_Audio extends TestPlanItem{
	public int testTime;	//通话测试时长
	public String callNumber;
}
