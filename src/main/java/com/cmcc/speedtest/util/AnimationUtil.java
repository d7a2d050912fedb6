/*
 * Slides one shared view horizontally or vertically with a translate animation and tracks in a
 * static flag whether a slide is in progress. setView must be called before either start method,
 * or they dereference a null view. The slide's duration scales with the distance moved relative to
 * a full width or height. When the slide ends, the listener removes the held transform and clears
 * the flag.
 */
package com.cmcc.speedtest.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	/**
	 * Static state shared by every caller: the last animation started, the view it runs on, and a
	 * flag that is true from a start call until that animation ends.
	 */
	static TranslateAnimation translateAnimation;
	static View middleView;
	static boolean isAnimationRunning = false;
	private static class MyAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {

		}
		@Override
		public void onAnimationRepeat(Animation animation) {

		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// setFillAfter(true) keeps the view drawn at its end position, so a zero-offset
			// animation is swapped in and then cleared to drop that transform before the layout is
			// requested again.
			TranslateAnimation translateAnimation1 = new TranslateAnimation(0f, 0f, 0f, 0f);
			middleView.setAnimation(translateAnimation1);
			middleView.clearAnimation();
			middleView.requestLayout();
			isAnimationRunning = false;
		}
	};
	public static void setView(View view){
		middleView =view;
	}
	public static void startAnimation1(int currentLeft,int destLeft,int width) {
		isAnimationRunning = true;
		translateAnimation = new TranslateAnimation(currentLeft,destLeft,
							0f,0f);
		
		// Sliding a full width takes 500 ms. For example, from 0 to 200 with width 400 gives 500 ×
		// 0.5 = 250 ms.
		int deltAnimeTime = (int)(500*(Math.abs(currentLeft-destLeft)/(float)width));
		translateAnimation.setDuration(deltAnimeTime);
		translateAnimation.setAnimationListener(new MyAnimationListener());
		translateAnimation.setFillAfter(true);
		middleView.startAnimation(translateAnimation);
	}


	
	public void startAnimation2(int currentTop,int destTop,int height) {
		isAnimationRunning = true;
		translateAnimation = new TranslateAnimation(
							0f,0f,currentTop,destTop);
		int deltAnimeTime = (int)(500*(Math.abs(currentTop-destTop)/(float)height));
		translateAnimation.setDuration(deltAnimeTime);
		translateAnimation.setAnimationListener(new MyAnimationListener());
		translateAnimation.setFillAfter(true);
		middleView.startAnimation(translateAnimation);
	}


	
	
}
