/*
 * Shows a Baidu map centred on a stored position with a popup button showing ADDRESS. The position
 * lives in static strings updated by saveLatLon, which also recomputes LOCATION_AVAILABLE.
 * onResume rebuilds the button and popup each time and converts the stored degrees into the
 * integer microdegrees GeoPoint takes. onPause forwards to the map view and then finishes the
 * activity with a transition, so this screen closes whenever it leaves the foreground.
 */
package com.cmcc.speedtest.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cmcc.speedtest.R;
import com.cmcc.speedtest.SystemStatusBarManager;

public class MapSDKActivity extends Activity {

	/**
	 * Static, so any class can read it; true until saveLatLon gets a position that checkLocation
	 * rejects.
	 */
	public static boolean LOCATION_AVAILABLE = true;
	
	private static String LATITUDE = "39.916979519873";
	private static String LONGITUDE = "116.41004950566";
    public static String ADDRESS = "中国移动";

	/**
	 * MapView 是地图主控件
	 */
	private MapView mMapView = null;
	private MapController mMapController = null;
	GeoPoint pt;
	private PopupOverlay pop = null;
	private Button button = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SystemStatusBarManager.setTranslucentStatus(this, true,
				R.color.statusbar_bg_blue);
		setContentView(R.layout.activity_overlay);
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		// 设置地图是否响应点击事件
		mMapController.enableClick(true);
		// 设置地图缩放级别
		mMapController.setZoom(18);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		// Every pause closes the screen; finishActivity applies the closing transition.
		finishActivity(null);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		
		button = new Button(this);
		button.setBackgroundResource(R.drawable.map_pop_bg);
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		button.setTextColor(Color.WHITE);
		button.setText(ADDRESS);
		pop  = new PopupOverlay(mMapView,null);
		// Degrees times 1e6, truncated to int: a latitude of "12.5" becomes 12500000. A
		// non-numeric string saved through saveLatLon throws here, outside the try block.
		pt = new GeoPoint((int) (Double.parseDouble(LATITUDE) * 1e6),
				(int) (Double.parseDouble(LONGITUDE) * 1e6));

		mMapController.setCenter(pt);
		try {
			pop.showPopup(button, pt, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Takes a View, so it suits a click handler; pt is null until the first onResume, and the
	 * check then skips the animation.
	 */
	public void moveToCurrent(View v) {
		if ((null != mMapController) && (null != pt)) {
			mMapController.animateTo(pt);
		}
	}
	
	public static void saveLatLon(String lat, String lon) {
		LATITUDE = lat;
		LONGITUDE = lon;
		checkLocation();		
		
	}
	
	private static void checkLocation() {
		// Both strings must start with "0.0", so "0.0"/"0.0" and also "0.05"/"0.01" mark the
		// location unavailable, while "0.0"/"116.4" does not.
		if (LATITUDE.startsWith("0.0") && LONGITUDE.startsWith("0.0")) {
			LOCATION_AVAILABLE = false;
		} else {
			LOCATION_AVAILABLE = true;
		}
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁地图
		mMapView.destroy();

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view keep its own state in the same bundle as the activity.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
	
	public void finishActivity(View v){
		super.finish();
		// Called right after finish so the given enter and exit animations replace the default
		// transition.
		overridePendingTransition(R.anim.open_main, R.anim.close_next);
	}

}
