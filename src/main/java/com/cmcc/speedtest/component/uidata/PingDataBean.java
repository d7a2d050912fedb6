/*
 * Adds ping attempts, successes, average delay, shake count and covered cells to BaseDataBean, all
 * ints starting at 0.
 */
package com.cmcc.speedtest.component.uidata;

/**
 * 首页datagridview PING表格显示数据
 */
public class PingDataBean extends BaseDataBean{
	public int ping_attempt_times;
	public int ping_succ_times;
	public int ping_avg_delay;
	public int ping_shake_times;
	public int ping_cover_cell_number;
}
