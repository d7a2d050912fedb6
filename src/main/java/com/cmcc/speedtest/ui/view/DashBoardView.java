/*
 * Draws a dial from two values, progress and speed. Each setter can be called from any thread
 * because it uses postInvalidate, and onDraw redraws everything.
 */
package com.cmcc.speedtest.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cmcc.speedtest.task.PublicTestManager;

/**
 * The test dial: a 270 degree arc filled by the progress (0-100) with the current speed written in
 * its middle.
 */
public class DashBoardView extends View {

	/**
	 * The arc starts at 135 degrees, measured clockwise from the right, and spans 270 degrees,
	 * leaving the bottom quarter open.
	 */
	private static final float START_ANGLE = 135f;
	private static final float SWEEP_ANGLE = 270f;
	private static final int TRACK_COLOR = 0xffd0d0d0;
	private static final int PROGRESS_COLOR = 0xff1e88e5;

	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private int progress;
	/** 速率,单位bps */
	private int speed;

	public DashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		// Clamped to 0..100, so 130 draws as 100 and -5 draws as 0.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	public void setSpeed(int speed) {
		this.speed = speed;
		postInvalidate();
	}

	public void clear() {
		progress = 0;
		speed = 0;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a twelfth of the smaller side and the arc box is inset by one stroke: a
		// 240 px square view gives a stroke of 20 and a box from 20 to 220.
		float stroke = size / 12f;
		arcPaint.setStrokeWidth(stroke);
		arcRect.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
				(getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
		arcPaint.setColor(TRACK_COLOR);
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
		arcPaint.setColor(PROGRESS_COLOR);
		// Progress 50 sweeps 135 degrees over the track drawn just before.
		canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / 100f, false, arcPaint);
		textPaint.setTextSize(size / 9f);
		// Speed is divided by 1024 before formatting, so 2048 bps is passed as 2.0.
		canvas.drawText(PublicTestManager.getSpeedStr(speed / 1024f), getWidth() / 2f, getHeight() / 2f, textPaint);
	}
}
