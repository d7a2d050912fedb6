/*
 * Ping plan step whose constructor creates a fresh PingTestServers, so the target starts with
 * index -1 and empty strings.
 */
package com.cmcc.speedtest.component.testplan;

public class TestPlanItem_Ping extends TestPlanItem{
	public PingTestServers pingTestServers ;
	public boolean userDefined = false;//是否是用户自定义的
	
	public TestPlanItem_Ping() {
		pingTestServers = new PingTestServers();
	}

}
