/*
 * Adds FTP download figures to BaseDataBean. The speed text starts empty, and the data size stays
 * null until set.
 */
package com.cmcc.speedtest.component.uidata;

public class FtpDataBean extends BaseDataBean{
	public String ftp_down_speed = "";
	public int ftp_down_duration;
	public int ftp_down_attempt_times;
	public int ftp_down_succ_times;
	public int ftp_down_shake_times;
	public int ftp_down_cover_cell_number;
	public String ftp_down_data_size;
}
