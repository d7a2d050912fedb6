/*
 * Holds a web page test result: site name, network type, data size, download time, average speed,
 * shake count and a user-feeling time. Each accessor stores or returns the value unchanged, and
 * avgSpeed is set directly rather than worked out from size and time.
 */
package com.cmcc.speedtest.component.uidata;

public class TestResultItem_Http  extends TestResultItem{
	private int downDataSize = 0; 
	private float downTime = 0;
	private float avgSpeed = 0;
	private int shakeNumber = 0; //抖动次数
	private String webSiteName;
	
	
    public String getNetType() {
		return netType;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	/**
	 * It is declared after its accessors, which Java allows, and starts as null like webSiteName.
	 */
	private String netType;
	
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
	
	public String getWebSiteName() {
		return webSiteName;
	}

	public void setWebSiteName(String webSiteName) {
		this.webSiteName = webSiteName;
	}
	
	/**
	 * It is kept apart from downTime, and no relation between the two is enforced.
	 */
	private float userFeelingTime;

	public float getUserFeelingTime() {
		return userFeelingTime;
	}

	public void setUserFeelingTime(float userFeelingTime) {
		this.userFeelingTime = userFeelingTime;
	}
}
