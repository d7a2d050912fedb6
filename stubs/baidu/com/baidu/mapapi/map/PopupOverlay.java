// Stand-in for the Baidu Map SDK's PopupOverlay (not on any registry here): showPopup puts
// the given view on the MapView, replacing the previous popup of this overlay.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay {
	private final MapView mapView;
	private View shown;

	/**
	 * clickListener is ignored, so taps on a popup reach no callback, unlike in the SDK.
	 */
	public PopupOverlay(MapView mapView, Object clickListener) {
		this.mapView = mapView;
	}

	public void showPopup(View view, GeoPoint point, int yOffset) {
		if (shown != null)
			mapView.removeView(shown);
		shown = view;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		lp.bottomMargin = yOffset;
		mapView.addView(view, lp);
	}
}
