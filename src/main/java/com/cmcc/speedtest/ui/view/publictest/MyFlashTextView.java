/*
 * Makes a TextView blink by replacing the alpha of its text color from a fixed table every 200 ms
 * while keeping the red, green and blue parts. Stopping puts the alpha back to 255. The Handler
 * and the self-reposting Runnable are created on attach, so setFlash needs the view to be attached
 * first, and detaching stops the blink.
 */
package com.cmcc.speedtest.ui.view.publictest;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 将标志设定为闪动状态的 TextView
 */
public class MyFlashTextView extends TextView {
    
    // 设置透明度闪动
    private int alphaIndex = 5;
    
    private int[] alpha = new int[] { 55, 105, 205, 255, 205, 105 };
    
    private Handler mHandler;
    
    private boolean mTickerStopped = true;
    
    private Runnable mTicker;
    
    public MyFlashTextView(Context context) {
        super(context);
    }
    
    public MyFlashTextView(Context context, AttributeSet attrs) {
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
                // The color is read again on every tick. A text color set elsewhere during a blink
                // therefore keeps its RGB, and only its alpha is overwritten.
                int tempColor = getCurrentTextColor();
                setTextColor(Color.argb(alpha[alphaIndex],
                    Color.red(tempColor),
                    Color.green(tempColor),
                    Color.blue(tempColor)));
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
            // This guard keeps repeated true calls from starting a second post chain. alphaIndex
            // is not reset, so a restart continues from where the last blink stopped.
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
        int tempColor = getCurrentTextColor();
        setTextColor(Color.argb(255,
            Color.red(tempColor),
            Color.green(tempColor),
            Color.blue(tempColor)));
    }
}
