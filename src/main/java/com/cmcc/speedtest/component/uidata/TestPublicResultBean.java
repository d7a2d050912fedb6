/*
 * Sums up one test run for display: start time, network, location, server, average ping delay, and
 * download and upload speeds. A ping delay of 0 counts as a failure and is replaced by
 * FALSE_DELAY, which getAvgDurationStr turns into the failure text.
 */
package com.cmcc.speedtest.component.uidata;

public class TestPublicResultBean {

	private float FALSE_DELAY = 100000;	//定义 ping delay的错误值为100000
	
	private int id;
	private String startTime;
	private float avgDuration;  //表示ping的平均时延
    private float avgDownSpeed; //表示平均下载速度
    private float avgUpSpeed;//表示平均上传速度
    private String netType;
    private String location; //表示当前的位置
    private String server;
	
	
	

	public String getServer() {
		return server;
	}


	public void setServer(String server) {
		this.server = server;
	}


	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getStartTime() {
		return startTime;
	}


	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}


	public float getAvgDuration() {
		return avgDuration;
	}

	public String getAvgDurationStr() {

		String durationText = "";

		// This matches the value stored by setFalseDelay or setAvgDuration(0). Otherwise the cast
		// truncates, so 23.7 shows as "23 ms".
		if (avgDuration == FALSE_DELAY) {
			durationText = "失败";
		} else {
			durationText = String.valueOf((int) avgDuration) + " ms";
		}
		return durationText;
	}

	public void setFalseDelay(){
		avgDuration = FALSE_DELAY;
	}

	public void setAvgDuration(float avgDuration) {
		this.avgDuration = avgDuration;
		// Zero means no delay was measured, so it becomes FALSE_DELAY, and getAvgDuration then
		// returns 100000, not 0.
		if (avgDuration == 0) {
			this.avgDuration = FALSE_DELAY;
		}
	}


	public float getAvgDownSpeed() {
		return avgDownSpeed;
	}


	public void setAvgDownSpeed(float avgDownSpeed) {
		this.avgDownSpeed = avgDownSpeed;
	}


	public float getAvgUpSpeed() {
		return avgUpSpeed;
	}


	public void setAvgUpSpeed(float avgUpSpeed) {
		this.avgUpSpeed = avgUpSpeed;
	}


	public String getNetType() {
		return netType;
	}


	public void setNetType(String netType) {
		this.netType = netType;
	}

}
