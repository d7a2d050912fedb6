/*
 * Holds an HTTP upload result: server address, network type, uploaded size and time, average and
 * maximum speed, shake count and a user-feeling time.
 */
package com.cmcc.speedtest.component.uidata;

public class TestResultItem_HttpUpload extends TestResultItem{
    private String netType;
    private String serverAddress;

	/**
	 * The size is an int while time and speed are floats; avgSpeed is set directly rather than
	 * computed from them.
	 */
	private int uploadDataSize = 0;
	private float uploadTime = 0;
	private float avgSpeed = 0;	
	private float uploadMaxSpeed = 0;
	private int shakeNumber = 0;
	
	public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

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

	/**
	 * Reader for uploadDataSize, which setUploadDataSize writes.
	 */
	public int geUploadDataSize() {
		return uploadDataSize;
	}

	public void setUploadDataSize(int uploadDataSize) {
		this.uploadDataSize = uploadDataSize;
	}

	public float getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(float uploadTime) {
		this.uploadTime = uploadTime;
	}
	/**
	 * Starts at 0 and is kept apart from uploadTime.
	 */
	private float userFeelingTime;

	public float getUserFeelingTime() {
		return userFeelingTime;
	}

	public void setUserFeelingTime(float userFeelingTime) {
		this.userFeelingTime = userFeelingTime;
	}
	
	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
}
