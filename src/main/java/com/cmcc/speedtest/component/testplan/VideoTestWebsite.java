/*
 * Describes one video source. The constructor sets all five text fields to empty strings so none
 * reads null, and id stays 0.
 */
package com.cmcc.speedtest.component.testplan;

public class VideoTestWebsite {

	public int id;
	public String webside_name;
	public String url;
	public String videoType;
	public String file_bit_rate; // 文件码率
	public String encoding_information;// 编码格式
	public VideoTestWebsite(){
		webside_name = "";
		url = "";
		videoType = "";
		file_bit_rate = "";
		encoding_information = "";

	}

}
