/*
 * Holds the latest position and address parts reported by the location SDK, in both BD09 and
 * GCJ-02 coordinates. The constructor loads province and city suffix strings from app resources,
 * and getProvice and getCity strip those suffixes when read. The setters trim strings, and they
 * store 0.0 for a BD09 latitude outside 0 to 90 or a longitude outside 0 to 180.
 */
package com.cmcc.speedtest;

import android.content.Context;

public class BaiduLocation {

	/**
	 * Reads the eight suffix strings once per instance; getProvice and getCity compare against
	 * these copies.
	 */
	public BaiduLocation(Context context){
		provincePostfix_1=context.getString(R.string.p_postfix_1);
		provincePostfix_2=context.getString(R.string.p_postfix_2);
		provincePostfix_3=context.getString(R.string.p_postfix_3);
		provincePostfix_4=context.getString(R.string.p_postfix_4);
		provincePostfix_5=context.getString(R.string.p_postfix_5);
		provincePostfix_6=context.getString(R.string.p_postfix_6);
		provincePostfix_7=context.getString(R.string.p_postfix_7);
		cityPostfix=context.getString(R.string.c_postfix);
	}
	public String getAddrStr() {
		return addrStr;
	}
	/**
	 * The String setters call trim(). The address setters keep a null (a part the location SDK
	 * left out) as null; the others throw NullPointerException on it.
	 */
	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr == null ? null : addrStr.trim();
	}
	public String getAltitude() {
		return Altitude;
	}
	public void setAltitude(String altitude) {
		Altitude = altitude.trim();
	}
	public int getCityCode() {
		return cityCode;
	}
	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}
	public float getDerect() {
		return derect;
	}
	public void setDerect(float derect) {
		this.derect = derect;
	}
	public int getLocType() {
		return locType;
	}
	public void setLocType(int locType) {
		this.locType = locType;
	}
	public int getPoi() {
		return poi;
	}
	public void setPoi(int poi) {
		this.poi = poi;
	}
	public float getRadius() {
		return Radius;
	}
	public void setRadius(float radius) {
		Radius = radius;
	}
	public int getSatelliteNumber() {
		return SatelliteNumber;
	}
	public void setSatelliteNumber(int satelliteNumber) {
		SatelliteNumber = satelliteNumber;
	}
	
	public float getSpeed() {
		return Speed;
	}
	public void setSpeed(float speed) {
		Speed = speed;
	}
	public String getStreetNumber() {
		return StreetNumber;
	}
	public void setStreetNumber(String streetNumber) {
		StreetNumber = streetNumber == null ? null : streetNumber.trim();
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time.trim();
	}
	/**
	 * Tests the suffixes in order and stops at the first match, then cuts the fixed number of
	 * trailing characters tied to that suffix (1, 1, 5, 5, 5, 6 or 3). The shortened name is
	 * written back to the field, so a later call tests the already shortened name again.
	 */
	public String getProvice() {
		if(provice!=null){
			if(provice.endsWith(provincePostfix_1)){
				provice = provice.substring(0, provice.length() - 1);
			}else if(provice.endsWith(provincePostfix_2)){
				provice = provice.substring(0, provice.length() - 1);			
		    }else if(provice.endsWith(provincePostfix_3)){
					provice = provice.substring(0, provice.length() - 5);
		    }else if(provice.endsWith(provincePostfix_4)){
						provice = provice.substring(0, provice.length() - 5);
			}else if(provice.endsWith(provincePostfix_5)){
						provice = provice.substring(0, provice.length() - 5);
			}else if(provice.endsWith(provincePostfix_6)){
							provice = provice.substring(0, provice.length() - 6);
			}else if(provice.endsWith(provincePostfix_7)){
				provice = provice.substring(0, provice.length() - 3);							
			}
		}
		return provice;
	}
	public void setProvice(String provice) {
		this.provice = provice == null ? null : provice.trim();
	}
	/**
	 * Cuts one trailing character when the city ends with the city suffix, and stores the result
	 * back in the same way as getProvice.
	 */
	public String getCity() {
		if(city!=null){
			if(city.endsWith(cityPostfix)){
				city = city.substring(0, city.length() - 1);		
			}
		}
		return city;
	}
	public void setCity(String city) {
		this.city = city.trim();
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district == null ? null : district.trim();
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		// Any value above 90 or below 0 becomes 0.0; for example, -33.9 is stored as 0.0, while
		// 39.9 is kept.
		if(latitude>90.0 || latitude<0.0){
			this.latitude = 0.0;	
		}else{
			this.latitude = latitude;
		}
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		// Follows the same rule with the range 0 to 180: 116.4 is kept, and -74.0 becomes 0.0.
		if(longitude>180.0 || longitude<0.0){
			this.longitude = 0.0;	
		}else{
			this.longitude = longitude;
		}
	}
	public double getGcj02latitude() {
		return gcj02latitude;
	}
	/**
	 * GCJ-02 values are stored as given, without the range check of the BD09 setters.
	 */
	public void setGcj02latitude(double gcj02latitude) {
		this.gcj02latitude = gcj02latitude;
	}
	public double getGcj02longitude() {
		return gcj02longitude;
	}
	public void setGcj02longitude(double gcj02longitude) {
		this.gcj02longitude = gcj02longitude;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street == null ? null : street.trim();
	}
	private String provincePostfix_1="";
	private String provincePostfix_2="";
	private String provincePostfix_3="";
	private String provincePostfix_4="";
	private String provincePostfix_5="";
	private String provincePostfix_6="";
	private String provincePostfix_7="";
	private String cityPostfix="";
	private String provice=null;
	private String city=null;
	private String district=null;
	private String street=null;
	private double latitude = 0.0;//BD09经纬度
	private double longitude = 0.0;
	private double gcj02latitude = 0.0;//gcj02经纬度
	private double gcj02longitude = 0.0;
	/**
	 * These start as empty strings, unlike the address parts above, which start as null;
	 * setAddrStr and setStreetNumber can still set them to null.
	 */
	private String addrStr="";
	private String Altitude="";
	private String coorType="";
	private String StreetNumber="";
	private String time="";
	/**
	 * The numeric fields stay 0 until their setters are called.
	 */
	private int cityCode;
	private float derect;
	private int locType;
	private int poi;
	private float Radius;
	private int SatelliteNumber;
	private float Speed;
	
	public String getCoorType() {
		return coorType;
	}
	public void setCoorType(String coorType) {
		this.coorType = coorType.trim();
	}
}
