/*
 * Base test step with an id, group, position and title. The loop count and duration are text
 * defaulting to "1" and "0", so callers must parse them.
 */
package com.cmcc.speedtest.component.testplan;

public class TestPlanItem {
	public int id; //计划内部的数据ID
	public int groupId;
	public int planSort; //计划组内的第几次测试
	public String title = ""; //测试项的名称
	public String timesOfLoop = "1"; //用户定义的执行计划次数
	public String durationOfOvertop = "0"; //用户定义的执行时间
}
