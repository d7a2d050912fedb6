/*
 * HTTP plan step whose constructor creates a fresh HttpTestWebsite, so the site starts with index
 * -1 and empty strings.
 */
package com.cmcc.speedtest.component.testplan;

public class TestPlanItem_Http extends TestPlanItem{
	public boolean userDefined = false;

	public HttpTestWebsite httpTestWebSite ;
	
	public TestPlanItem_Http() {
		httpTestWebSite = new HttpTestWebsite();
	}

}
