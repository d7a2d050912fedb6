// Stand-in for the Baidu Map SDK's MapController (not on any registry here): it holds the
// centre and zoom that the app sets on its MapView; no map is drawn.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	boolean clickEnabled;
	float zoom;
	GeoPoint center;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
		mapView.invalidate();
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once, whereas the SDK's animateTo moves the map there with an animation.
		setCenter(point);
	}
}
