// Stand-in for the Baidu Location SDK's BDLocation (not on any registry here): one fix
// with its address fields, filled by the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	String province;
	String city;
	String district;
	String street;
	String streetNumber;
	String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
