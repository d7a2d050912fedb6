/*
 * Receives location fixes from the location SDK, converts each fix from GCJ-02 to BD09, and writes
 * the coordinates and address parts into the app's shared BaiduLocation. When a fix carries a
 * usable city name and the BD09 position has changed, it broadcasts the address with the
 * locationSuccess action.
 */
package com.cmcc.speedtest;

import android.content.Context;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationListenner implements BDLocationListener {
	/**
	 * A single Intent is reused for every broadcast, so each fix overwrites the extras of the
	 * previous one.
	 */
	Intent intent = new Intent("com.cmcc.nettestapp.location.locationSuccess");
	private Context context;
	public MyLocationListenner(Context context) {
		if(null != context){
			this.context = context;
		}
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null){
			return ;
		}else {
			try {
				BaiduLocation baiduLocation  = NetTestApp.getApp().baiduLocation;
				boolean   is_location_changed = false;
				
				//gcj02坐标转换成bd09坐标
				GeoPoint gcj02Point = new GeoPoint(0,0);
				// Scales degrees to integer microdegrees for GeoPoint. The int cast truncates, so
				// 39.9151239 becomes 39915123 and any precision below a millionth of a degree is
				// lost.
				gcj02Point.setLatitudeE6((int)(location.getLatitude()*1e6));
				gcj02Point.setLongitudeE6((int)(location.getLongitude()*1e6));
				
				GeoPoint  bd09Point = CoordinateConvert.fromGcjToBaidu(gcj02Point);
				
				double latitude = bd09Point.getLatitudeE6()/1e6;
				double longitude = bd09Point.getLongitudeE6()/1e6;
				// Compares exactly against the stored BD09 doubles; the GCJ-02 fields are updated
				// only when this BD09 position differs.
				if(latitude != baiduLocation.getLatitude() || longitude != baiduLocation.getLongitude()){
					is_location_changed = true;
					baiduLocation.setLatitude(latitude);
					baiduLocation.setLongitude(longitude);
					baiduLocation.setGcj02latitude(location.getLatitude());
					baiduLocation.setGcj02longitude(location.getLongitude());						
				}
				String city = location.getCity();
				// A null, empty or literal "null" city skips the address updates and the
				// broadcast, even though the coordinates above have already been stored.
				if(null != city && !"".equals(city) && !"null".equals(city)){
					intent.putExtra("is_success", true);
					intent.putExtra("province", location.getProvince());
					intent.putExtra("city", location.getCity());
					intent.putExtra("village", location.getDistrict());
					intent.putExtra("street", location.getStreet());
					intent.putExtra("all", location.getAddrStr());
					NetTestApp.getApp().baiduLocation.setProvice(location.getProvince());
					NetTestApp.getApp().baiduLocation.setCity(location.getCity());
					NetTestApp.getApp().baiduLocation.setDistrict(location.getDistrict());
					NetTestApp.getApp().baiduLocation.setStreet(location.getStreet());
					NetTestApp.getApp().baiduLocation.setAddrStr(location.getAddrStr());
					NetTestApp.getApp().baiduLocation.setStreetNumber(location.getStreetNumber());
					//发送广播通知经纬度
					if(is_location_changed){
						context.sendBroadcast(intent);
					}
						
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onReceivePoi(BDLocation poiLocation) {
		
	}

}
