/*
 * Holds an HTTP download result: server address, network type, data size, download time, average
 * speed and shake count. Numbers start at 0 and strings at null, and the accessors do no
 * conversion.
 */
package com.cmcc.speedtest.component.uidata;

public class TestResultItem_HttpDownload extends TestResultItem{
	/**
	 * The size is an int, so it holds values up to Integer.MAX_VALUE.
	 */
	private int downDataSize = 0; 
	private float downTime = 0;
	private float avgSpeed = 0;
	private int shakeNumber = 0; //抖动次数
	private String netType;
	private String serverAddress;
	
	
	
	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	/**
	 * Returns the speed as the caller set it; it is not derived from size and time here.
	 */
	public float getAvgSpeed() {
		return avgSpeed;
	}

	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public int getShakeNumber() {
		return shakeNumber;
	}

	public void setShakeNumber(int shakeNumber) {
		this.shakeNumber = shakeNumber;
	}

	public int getDownDataSize() {
		return downDataSize;
	}

	public void setDownDataSize(int downDataSize) {
		this.downDataSize = downDataSize;
	}

	public float getDownTime() {
		return downTime;
	}

	public void setDownTime(float downTime) {
		this.downTime = downTime;
	}
	
	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

}
