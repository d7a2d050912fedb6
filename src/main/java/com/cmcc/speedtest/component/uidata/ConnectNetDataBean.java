/*
 * Holds access and network-entry figures for one grid row: four float rates or times plus four int
 * counts. Each float getter sends the stored value through MyCommonUtil.getFormatString_2 and
 * parses the text back with Float.valueOf. So what a getter returns can differ from what was set,
 * while the counts and the name pass through unchanged. Nothing here works out a rate from its
 * counts, so callers must keep the two consistent.
 */
package com.cmcc.speedtest.component.uidata;

import com.cmcc.speedtest.util.MyCommonUtil;

/**
 * 首页datagridview  表格显示数据
 */
public class ConnectNetDataBean {
	
	private String name;
	
	private float connect_fre = 0; //接入频率
	private float connect_avg_time = 0; //接入网络平均时延
	
    private float connect_net_fre = 0;//入网频率
	
	private float connect_net_time = 0; //入网时长
	
	private int connect_count = 0;    //接入次数
	private int connect_succ_count = 0; //接入成功次数
	
	private int connect_net_count = 0; //入网次数
	private int connect_net_succ_count = 0; //入网成功次数


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	/**
	 * The setter stores the raw value and reformatting happens only on read, so repeated reads do
	 * not build on each other. If the formatter returns text that Float.valueOf cannot parse, this
	 * throws NumberFormatException.
	 */
	public float getConnect_fre() {
		return Float.valueOf(MyCommonUtil.getFormatString_2(connect_fre));
	}

	
	public void setConnect_fre(float connect_fre) {
		this.connect_fre = connect_fre;
	}

	public float getConnect_avg_time() {
		return Float.valueOf(MyCommonUtil.getFormatString_2(connect_avg_time));
	}


	public void setConnect_avg_time(float connect_avg_time) {
		this.connect_avg_time = connect_avg_time;
	}





	/**
	 * This uses the same string round trip as the other float getters.
	 */
	public float getConnect_net_fre() {
		return  Float.valueOf(MyCommonUtil.getFormatString_2(connect_net_fre));
	}


	public void setConnect_net_fre(float connect_net_fre) {
		this.connect_net_fre = connect_net_fre;
	}



	public float getConnect_net_time() {
		return  Float.valueOf(MyCommonUtil.getFormatString_2(connect_net_time));
	}


	public void setConnect_net_time(float connect_net_time) {
		this.connect_net_time = connect_net_time;
	}


	public int getConnect_count() {
		return connect_count;
	}


	public void setConnect_count(int connect_count) {
		this.connect_count = connect_count;
	}


	public int getConnect_succ_count() {
		return connect_succ_count;
	}


	public void setConnect_succ_count(int connect_succ_count) {
		this.connect_succ_count = connect_succ_count;
	}


	public int getConnect_net_count() {
		return connect_net_count;
	}


	public void setConnect_net_count(int connect_net_count) {
		this.connect_net_count = connect_net_count;
	}


	public int getConnect_net_succ_count() {
		return connect_net_succ_count;
	}


	public void setConnect_net_succ_count(int connect_net_succ_count) {
		this.connect_net_succ_count = connect_net_succ_count;
	}

}
