/*
 * Makes an ImageView blink by stepping its alpha through a fixed table every 200 ms on a Handler,
 * then restores full opacity when stopped. onAttachedToWindow creates the Handler and the
 * self-reposting Runnable, so setFlash needs the view to be attached first. Detaching stops the
 * blink.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 将标志设定为闪动状态的 ImageView
 */
public class MyFlashImageView extends ImageView {
    
    // 设置透明度闪动
    private int alphaIndex = 5;
    
    /**
     * alphaIndex starts at 5, so the first tick shows 105 and the index then wraps to 0. The
     * sequence runs 105, 55, 105, 205, 255, 205 and repeats, so one cycle is six ticks, or 1.2 s.
     */
    private int[] alpha = new int[] { 55, 105, 205, 255, 205, 105 };
    
    private Handler mHandler;
    
    private boolean mTickerStopped = true;
    
    private Runnable mTicker;
    
    public MyFlashImageView(Context context) {
        super(context);
    }
    
    public MyFlashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler = new Handler();
        
        mTicker = new Runnable() {
            public void run() {
                // stopFlash also removes the posted run, so a restart leaves one post chain.
                if (mTickerStopped)
                    return;
                setAlpha(alpha[alphaIndex]);
                invalidate();
                alphaIndex++;
                if (alphaIndex >= alpha.length)
                    alphaIndex = 0;
                mHandler.postDelayed(mTicker, 200);
            }
        };
    }
    
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopFlash();
    }
    
    public void setFlash(Boolean flash) {
        if (flash) {
            // Repeated true calls cannot start a second chain. The first tick runs at once, not
            // after 200 ms.
            if (mTickerStopped) {
                mTickerStopped = false;
                mTicker.run();
            }
        } else {
            stopFlash();
        }
    }
    
    private void stopFlash() {
        mTickerStopped = true;
        mHandler.removeCallbacks(mTicker);
        setAlpha(255);
    }
}
