package com.cmcc.speedtest.testvideo;

/**
 * 用于存储视频测试过程中所产生的数据
 *
 */
public class VideoBean {
	
	/**
	 * Plain data holder with no validation or derived logic. Every field starts at zero, so a zero
	 * cannot be told apart from a value that was never set. Setters overwrite without checks.
	 */
	private int videoOpenResult;//视频打开结果
	/**
	 * A long, so byte counts beyond the int range still fit.
	 */
	private long videoDownDataSize;//视频下载的数据大小
	private float videoMaxSpeed;//最大速率
	/**
	 * The default of zero is already below any real speed. A running minimum built by comparing
	 * against this field before it is first set would stay at zero.
	 */
	private float videoMinSpeed;//最小速率
	private float firstBufferTime;//首次缓冲时间
	private float bufferTimeCount;//缓冲总耗时
	private int bufferNumber;//缓冲次数
	/**
	 * The long fields hold raw time stamps, and the float fields hold durations. Nothing here
	 * computes one from the other, so callers must keep each pair consistent themselves.
	 */
	private long openVideoStartTime;//视频测试开始
	private long playStartTime;//播放开始时间
	private long playEndTime;//播放结束时间

	private float videoOpenTime;//视频播放等待时间
	private float videoPlayTime;//视频播放耗时
	
	private float videoAvgSpeed;//平均速率
	private long videoDownStartTime;//开始下载视频的时间
	private long videoDownEndTime;//下载视频结束时间
	private float videoDownTime;//视频下载时间
	
	/**
	 * Stored as an int flag rather than a boolean. This class does not limit it to any set of
	 * values.
	 */
	private int shake;//下载过程是否有抖动
	
	/**
	 * @return the videoOpenResult
	 */
	public int getVideoOpenResult() {
		return videoOpenResult;
	}
	/**
	 * @param videoOpenResult the videoOpenResult to set
	 */
	public void setVideoOpenResult(int videoOpenResult) {
		this.videoOpenResult = videoOpenResult;
	}
	/**
	 * @return the videoDownDataSize
	 */
	public long getVideoDownDataSize() {
		return videoDownDataSize;
	}
	/**
	 * @param videoDownDataSize the videoDownDataSize to set
	 */
	public void setVideoDownDataSize(long videoDownDataSize) {
		this.videoDownDataSize = videoDownDataSize;
	}

	/**
	 * @return the videoMaxSpeed
	 */
	public float getVideoMaxSpeed() {
		return videoMaxSpeed;
	}
	/**
	 * @param videoMaxSpeed the videoMaxSpeed to set
	 */
	public void setVideoMaxSpeed(float videoMaxSpeed) {
		this.videoMaxSpeed = videoMaxSpeed;
	}
	/**
	 * @return the videoMinSpeed
	 */
	public float getVideoMinSpeed() {
		return videoMinSpeed;
	}
	/**
	 * @param videoMinSpeed the videoMinSpeed to set
	 */
	public void setVideoMinSpeed(float videoMinSpeed) {
		this.videoMinSpeed = videoMinSpeed;
	}
	/**
	 * @return the firstBufferTime
	 */
	public float getFirstBufferTime() {
		return firstBufferTime;
	}
	/**
	 * @param firstBufferTime the firstBufferTime to set
	 */
	public void setFirstBufferTime(float firstBufferTime) {
		this.firstBufferTime = firstBufferTime;
	}
	/**
	 * @return the bufferTimeCount
	 */
	public float getBufferTimeCount() {
		return bufferTimeCount;
	}
	/**
	 * @param bufferTimeCount the bufferTimeCount to set
	 */
	public void setBufferTimeCount(float bufferTimeCount) {
		this.bufferTimeCount = bufferTimeCount;
	}
	/**
	 * @return the bufferNumber
	 */
	public int getBufferNumber() {
		return bufferNumber;
	}
	/**
	 * @param bufferNumber the bufferNumber to set
	 */
	public void setBufferNumber(int bufferNumber) {
		this.bufferNumber = bufferNumber;
	}

	/**
	 * @return the openVideoStartTime
	 */
	public long getOpenVideoStartTime() {
		return openVideoStartTime;
	}
	/**
	 * @param openVideoStartTime the openVideoStartTime to set
	 */
	public void setOpenVideoStartTime(long openVideoStartTime) {
		this.openVideoStartTime = openVideoStartTime;
	}
	/**
	 * @return the playStartTime
	 */
	public long getPlayStartTime() {
		return playStartTime;
	}
	/**
	 * @param playStartTime the playStartTime to set
	 */
	public void setPlayStartTime(long playStartTime) {
		this.playStartTime = playStartTime;
	}
	/**
	 * @return the playEndTime
	 */
	public long getPlayEndTime() {
		return playEndTime;
	}
	/**
	 * @param playEndTime the playEndTime to set
	 */
	public void setPlayEndTime(long playEndTime) {
		this.playEndTime = playEndTime;
	}
	/**
	 * @return the videoOpenTime
	 */
	public float getVideoOpenTime() {
		return videoOpenTime;
	}
	/**
	 * @param videoOpenTime the videoOpenTime to set
	 */
	public void setVideoOpenTime(float videoOpenTime) {
		this.videoOpenTime = videoOpenTime;
	}
	/**
	 * @return the videoPlayTime
	 */
	public float getVideoPlayTime() {
		return videoPlayTime;
	}
	/**
	 * @param videoPlayTime the videoPlayTime to set
	 */
	public void setVideoPlayTime(float videoPlayTime) {
		this.videoPlayTime = videoPlayTime;
	}
	/**
	 * @return the videoAvgSpeed
	 */
	public float getVideoAvgSpeed() {
		return videoAvgSpeed;
	}
	/**
	 * @param videoAvgSpeed the videoAvgSpeed to set
	 */
	public void setVideoAvgSpeed(float videoAvgSpeed) {
		this.videoAvgSpeed = videoAvgSpeed;
	}
	/**
	 * @return the videoDownStartTime
	 */
	public long getVideoDownStartTime() {
		return videoDownStartTime;
	}
	/**
	 * @param videoDownStartTime the videoDownStartTime to set
	 */
	public void setVideoDownStartTime(long videoDownStartTime) {
		this.videoDownStartTime = videoDownStartTime;
	}
	/**
	 * @return the videoDownEndTime
	 */
	public long getVideoDownEndTime() {
		return videoDownEndTime;
	}
	/**
	 * @param videoDownEndTime the videoDownEndTime to set
	 */
	public void setVideoDownEndTime(long videoDownEndTime) {
		this.videoDownEndTime = videoDownEndTime;
	}
	/**
	 * @return the videoDownTime
	 */
	public float getVideoDownTime() {
		return videoDownTime;
	}
	/**
	 * @param videoDownTime the videoDownTime to set
	 */
	public void setVideoDownTime(float videoDownTime) {
		this.videoDownTime = videoDownTime;
	}
	/**
	 * @return the shake
	 */
	public int getShake() {
		return shake;
	}
	/**
	 * @param shake the shake to set
	 */
	public void setShake(int shake) {
		this.shake = shake;
	}

}
