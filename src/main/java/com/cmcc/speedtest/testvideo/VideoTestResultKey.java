/*
 * Holds the string keys for one video test's results, one constant per measured value plus a key
 * for the whole data set (KEY_VIDEO_DATA) and one for the overall result (KEY_TEST_RESULT). Each
 * VideoBean field except openVideoStartTime has a matching key, so a maintainer adding a field to
 * VideoBean normally adds a key here too.
 */
package com.cmcc.speedtest.testvideo;

/**
 * Most values are the lower-case form of the constant name, but KEY_SHAKE's value is upper-case,
 * so code must go through the constant rather than re-typing a lower-case string.
 */
public interface VideoTestResultKey {
	/**
	 * 视频测试结果数据
	 */
	public static final String KEY_VIDEO_DATA="key_video_data";
	/**
	 * 视频打开结果
	 */
	public static final String KEY_VIDEO_OPEN_RESULT="key_video_open_result";
	/**
	 * 视频打开耗时
	 */
	public static final String KEY_VIDEO_OPEN_TIME="key_video_open_time";
	/**
	 * 视频播放耗时
	 */
	public static final String KEY_VIDEO_PLAY_TIME="key_video_play_time";
	/**
	 * 平均速率
	 */
	public static final String KEY_VIDEO_AVG_SPEED="key_video_avg_speed";
	/**
	 * 最大速率
	 */
	public static final String KEY_VIDEO_MAX_SPEED="key_video_max_speed";
	/**
	 * 最小速率
	 */
	public static final String KEY_VIDEO_MIN_SPEED="key_video_min_speed";
	/**
	 * 首次缓冲时间
	 */
	public static final String KEY_FIRST_BUFFER_TIME="key_first_buffer_time";
	/**
	 * 缓冲总时长
	 */
	public static final String KEY_BUFFER_TIME_COUNT="key_buffer_time_count";
	/**
	 * 缓冲次数
	 */
	public static final String KEY_BUFFER_NUMBER="key_buffer_number";
	/**
	 * 开始播放时间
	 */
	public static final String KEY_PLAY_START_TIME="key_play_start_time";
	/**
	 * 结束播放时间
	 */
	public static final String KEY_PLAY_END_TIME="key_play_end_time";
	/**
	 * 视频下载数据大小
	 */
	public static final String KEY_VIDEO_DOWN_DATA_SIZE="key_video_down_data_size";
	/**
	 * 视频下载时间
	 */
	public static final String KEY_VIDEO_DOWN_TIME="key_video_down_time";
	/**
	 * 开始下载视频时间
	 */
	public static final String KEY_VIDEO_DOWN_START_TIME="key_video_down_start_time";
	/**
	 * 完成下载视频时间
	 */
	public static final String KEY_VIDEO_DOWN_END_TIME="key_video_down_end_time";
	/**
	 * 是否抖动
	 */
	public static final String KEY_SHAKE="KEY_SHAKE";
	/**
	 * 测试结果
	 */
	public static final String KEY_TEST_RESULT="key_test_result";
}
