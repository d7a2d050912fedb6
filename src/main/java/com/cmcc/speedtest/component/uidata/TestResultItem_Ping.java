/*
 * Holds a ping test result: target name, network type, packets sent and answered, success rate,
 * shake time and average delay. Each value is stored as given. successPro is not computed from
 * sendNumber and successNumber, so callers must keep the three consistent.
 */
package com.cmcc.speedtest.component.uidata;

public class TestResultItem_Ping extends TestResultItem{
	private String webSiteName;
	private String netType;
	public String getNetType() {
		return netType;
	}
	public void setNetType(String netType) {
		this.netType = netType;
	}
	private int sendNumber = 0;
	private int successNumber = 0;
	private float successPro= 0; // 成功率
	private float shakeTime= 0;	// 抖动时间
	private float avgDuration = 0; //平均延迟
	
	public String getWebSiteName() {
		return webSiteName;
	}
	public void setWebSiteName(String webSiteName) {
		this.webSiteName = webSiteName;
	}
	public int getSendNumber() {
		return sendNumber;
	}
	public void setSendNumber(int sendNumber) {
		this.sendNumber = sendNumber;
	}
	public int getSuccessNumber() {
		return successNumber;
	}
	public void setSuccessNumber(int successNumber) {
		this.successNumber = successNumber;
	}
	public float getSuccessPro() {
		return successPro;
	}
	public void setSuccessPro(float successPro) {
		this.successPro = successPro;
	}
	public float getShakeTime() {
		return shakeTime;
	}
	public void setShakeTime(float shakeTime) {
		this.shakeTime = shakeTime;
	}
	public float getAvgDuration() {
		return avgDuration;
	}
	/**
	 * Unlike TestPublicResultBean, a delay of 0 is stored here as 0, with no failure value put in
	 * its place.
	 */
	public void setAvgDuration(float avgDuration) {
		this.avgDuration = avgDuration;
	}
	

}
