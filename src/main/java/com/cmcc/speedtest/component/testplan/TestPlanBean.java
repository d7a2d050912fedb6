/*
 * Holds a test plan: its name, run counters, edit and delete flags, and an ordered list of
 * TestPlanItem steps. The constructor body runs after the field initialisers, so it replaces the
 * null name and description with empty strings. It also sets lastRunTime to "none" and creates an
 * empty list. userName stays null.
 */
package com.cmcc.speedtest.component.testplan;

import java.util.ArrayList;
import java.util.List;

public class TestPlanBean {
	public static  final int CAN_EDIT = 1;
	public static final  int CANNOT_EDIT = 0;
	public static  final int CAN_DELETE = 1;
	public static final int CANNOT_DELETE = 0;
	
	public int id = 1;
	public String version_code = ""; 
	public String testPlanName = null;
	public String userName = null;
	public int runCounts = 0;	//运行次数为 0
	public int testCount = 0;

	public List<TestPlanItem> list = null;
	public int canEdit = CAN_EDIT;
	public int canDelete = CAN_DELETE;
	public String describe ;//描述计划

	public String lastRunTime;
	
	/**
	 * The plan-type codes are strings; nothing in this class ties them to other fields.
	 */
	public static final String PLAN_TYPE_USER_CREATE_START = "1";
	public static final String PLAN_TYPE_WORK_START = "2";
	public static final String PLAN_TYPE_CITY_START = "3";
	public static final String PLAN_TYPE_DEBUG_START = "4";
	public static final String PLAN_TYPE_PROVINCE_START = "5";
	public static final String PLAN_TYPE_COUNTRY_START = "7";
	
	
	public TestPlanBean(){
		testPlanName = "";
		lastRunTime = "none";
		describe = "";
		list = new ArrayList<TestPlanItem>();
	}
	
}
