/*
 * FTP plan step. The constructor creates a fresh FtpServerInfo, so serverInfo is not null once an
 * object is built.
 */
package com.cmcc.speedtest.component.testplan;

public class TestPlanItem_Ftp extends TestPlanItem{
	/**
	 * 服务器扩展信息，包含四部分
	 * a)	标题
		b)	服务器IP地址字符串
		c)	端口号
		d)	用户帐号及密码
	 *
	 */
	public FtpServerInfo serverInfo;
	public boolean userDefined = false;
	public boolean userDefinedFilePath = true;
	public int index_default_choose_spinner = -1;
	
	public static final int FTP_TEST_TYPE_UPLOAD = 1;
	public static final int FTP_TEST_TYPE_DOWNLOAD = 2;
	
	/**
	 * testType starts at 0, which matches neither FTP_TEST_TYPE_UPLOAD nor FTP_TEST_TYPE_DOWNLOAD
	 * until a caller sets it.
	 */
	public int testType;
	
	
	public TestPlanItem_Ftp() {
		
		serverInfo = new FtpServerInfo();

	}


}
