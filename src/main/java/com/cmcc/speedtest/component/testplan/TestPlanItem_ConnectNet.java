/*
 * Plan step for a network-connect test that adds only a userDefined flag, which starts false.
 */
package com.cmcc.speedtest.component.testplan;

public class TestPlanItem_ConnectNet extends TestPlanItem{
	public boolean userDefined = false;


}
