// Stand-in for the Baidu Map SDK's MapView (not on any registry here). No tiles are
// fetched or drawn: it shows a plain background with the centre and zoom as text, and
// holds the popups that PopupOverlay puts on it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends FrameLayout {
	private final MapController controller = new MapController(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xD8));
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(28);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public float getZoomLevel() {
		return controller.zoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (controller.center != null) {
			canvas.drawText(String.format("%.6f, %.6f  zoom %.0f",
					controller.center.getLatitudeE6() / 1e6, controller.center.getLongitudeE6() / 1e6,
					controller.zoom), 16, 40, paint);
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
