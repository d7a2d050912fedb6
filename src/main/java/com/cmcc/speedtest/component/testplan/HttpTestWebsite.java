/*
 * Names one HTTP test site by URL and display name; index starts at -1.
 */
package com.cmcc.speedtest.component.testplan;

public class HttpTestWebsite {

	public int index = -1;
	public String URL = "";
	public String Name = "";

}
