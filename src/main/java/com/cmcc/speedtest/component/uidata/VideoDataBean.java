package com.cmcc.speedtest.component.uidata;

/**
 * 视频测试数据bean
 */
public class VideoDataBean extends BaseDataBean {

    /**
     * 尝试次数
     */
    public int video_attempt_times;

    /**
     * 成功次数
     */
    public int video_succ_times;

    /**
     * 尝试次下载的完整视频的速率
     */
    public String video_down_speed;

    /**
     * 视频为流畅下载而产生的缓冲的次数
     */
    public int video_buffer_times;

    /**
     * 抖动次数
     */
    public int video_shake_times;

    /**
     * 视频加载的时长
     */
    public int video_test_duration;

    /**
     * 视频第一次加载时间
     */
    public int video_first_load_duration;

    /**
     * 视频流畅度
     */
    public String video_fluent_degree;

    /**
     * 视频播放时间
     */
    public int video_play_duration;

    /**
     * 覆盖小区个数
     */
    public int video_cover_cell_numbers;


}
