/*
 * Video plan step. The constructor creates a VideoTestWebsite whose text fields all start empty,
 * and the play time defaults to 50.
 */
package com.cmcc.speedtest.component.testplan;

public class TestPlanItem_Video extends TestPlanItem{
	/**
	 * Two video type strings, "rstp" and "http"; nothing in this class compares against them.
	 */
	public static final String video_type_rstp = "rstp";
	public static final String video_type_http = "http";
	
	public VideoTestWebsite testInfo;
	public boolean userDefined = false;
	public int index_default_choose_spinner = -1;
	
	public int userDefinedPlayTime = 50;		//用户定义的视频播放时间

	public TestPlanItem_Video(){
		testInfo = new VideoTestWebsite(); 
	}


}
