/*
 * WLAN plan step that adds only a test duration, in seconds as its field comment says.
 */
package com.cmcc.speedtest.component.testplan;

public class TestPlanItem_Wlan extends TestPlanItem{
	/***
	 * wlan
	 */
	public int testTime;	/*测试时间，单位s*/
}
