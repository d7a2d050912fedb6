/*
 * Holds one video test result as mutable fields behind plain getters and setters, on top of
 * TestResultItem. No setter checks or derives anything, so each value is stored exactly as the
 * caller gives it. The nine properties have the same names as the data columns of
 * NetTestDBConstant.VideoResultTable.
 */
package com.cmcc.speedtest.component.uidata;

public class TestResultItem_Video extends TestResultItem {
    /**
     * Starts as the literal text "netType" rather than null or empty, so a result whose type was
     * never set returns that text.
     */
    private String netType = "netType";//网络类型

    private float videoPlayTime = 0;//视频播放时长

    private int userDefinedTime = 0;//用户定义的时长

    private int videoDataSize = 0;//视频数据大小

    private float videoDownTime = 0;//下载耗时

    private float bufferTimeCount = 0;//缓冲总时长

    private float avgSpeed = 0;//平均速率

    private int shake = 0;//抖动次数

    /**
     * Has no initializer, so it starts at the int default of 0, the same as the counters above.
     */
    private int bufferNumber;

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public float getVideoPlayTime() {
        return videoPlayTime;
    }

    public void setVideoPlayTime(float videoPlayTime) {
        this.videoPlayTime = videoPlayTime;
    }

    public int getUserDefinedTime() {
        return userDefinedTime;
    }

    public void setUserDefinedTime(int userDefinedTime) {
        this.userDefinedTime = userDefinedTime;
    }

    public int getVideoDataSize() {
        return videoDataSize;
    }

    public void setVideoDataSize(int videoDataSize) {
        this.videoDataSize = videoDataSize;
    }

    public float getVideoDownTime() {
        return videoDownTime;
    }

    public void setVideoDownTime(float videoDownTime) {
        this.videoDownTime = videoDownTime;
    }

    public float getBufferTimeCount() {
        return bufferTimeCount;
    }

    public void setBufferTimeCount(float bufferTimeCount) {
        this.bufferTimeCount = bufferTimeCount;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    /**
     * Stored as given; nothing here recomputes it from videoDataSize and videoDownTime.
     */
    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getShake() {
        return shake;
    }

    public void setShake(int shake) {
        this.shake = shake;
    }

    public int getBufferNumber() {
        return bufferNumber;
    }

    public void setBufferNumber(int bufferNumber) {
        this.bufferNumber = bufferNumber;
    }
}
