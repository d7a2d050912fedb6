// Stand-in for the Baidu Map SDK's CoordinateConvert (not on any registry here): the
// GCJ-02 to BD-09 conversion, the only member this app calls.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static GeoPoint fromGcjToBaidu(GeoPoint gcj02) {
		double x = gcj02.getLongitudeE6() / 1e6;
		double y = gcj02.getLatitudeE6() / 1e6;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		double lon = z * Math.cos(theta) + 0.0065;
		double lat = z * Math.sin(theta) + 0.006;
		return new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
	}
}
