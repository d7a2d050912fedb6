/*
 * Holds an FTP transfer result: server name, file size, network type, average speed, shake count,
 * data size and time. The accessors store and return values unchanged, with no unit conversion.
 */
package com.cmcc.speedtest.component.uidata;

public class TestResultItem_Ftp extends TestResultItem{
	/**
	 * Until their setters run, getSeverName and getNetType return the literal text "severName" and
	 * "netType", while getFileSize returns null.
	 */
	private String severName = "severName";
	private String fileSize;
	private String netType = "netType";
	private float avgSpeed = 0;
	private int shakeNumber = 0; 
	/**
	 * The data size is an int while time and speed are floats; nothing here computes the speed
	 * from the other two.
	 */
	private  int downDataSize = 0; 
	private float downTime = 0;
	
	public String getSeverName() {
		return severName;
	}
	public void setSeverName(String severName) {
		this.severName = severName;
	}
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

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
}
