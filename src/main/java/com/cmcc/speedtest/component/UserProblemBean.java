/*
 * Carries a user's problem report as public fields, each starting as an empty string or zero, so a
 * reader sees no null unless a caller assigns one.
 */
package com.cmcc.speedtest.component;

public class UserProblemBean {
	public String group_name = "";
	public String subgroup_name = "";
	public String county_town_name = "";
	public String street_name = "";
	public String street_numberl = "";
	public double lon = 0;
	public double lat = 0;
	public String location = ""; // 问题发生地
	public String photos_name="";
	public int question_business_type=0;// 问题所属业务
	public int instruction_manual=0;// 指导手册
	public String problem_description="";

}
