/*
 * Abstract holder of the fields shared by FtpDataBean, HttpDataBean and PingDataBean, which each
 * add their own figures.
 */
package com.cmcc.speedtest.component.uidata;

public abstract class BaseDataBean {
	
	public String hotdegree;
	public int hot_degree_no;
	public String succ_rate;
	public int succ_rate_no;
	public int custom_no;
	public String area;

}
