/*
 * Names one ping target by address and display name; index starts at -1.
 */
package com.cmcc.speedtest.component.testplan;

public class PingTestServers {

	public int index = -1;
	public String URL_IP = "";
	public String Name = "";

}
