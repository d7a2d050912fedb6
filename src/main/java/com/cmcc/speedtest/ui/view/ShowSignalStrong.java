/*
 * Draws a five-bar signal meter whose bars rise from left to right inside the view's padded area.
 * onMeasure lays the bars out from the measured size. setSignalStrong maps a dBm value to the
 * number of lit bars and requests a redraw. onDraw paints that many bars white and the rest grey.
 */
package com.cmcc.speedtest.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ShowSignalStrong extends View {

    /**
     * Values are in dp and are converted to pixels once, in init.
     */
    private static final float RECT_HEIGHT_DIFFERENCE = 2f; // 两张柱形图高度差
    private static final float RECT_SPACE = 4f; // 柱形图间距
    private static final int DRAW_RECT_NUMBER = 5; // 绘制的柱形图个数
    private static final int RECT_COLOR = 0xff848484; // 颜色
    private static final int SIGNAL_STRONG_RECT_COLOR = 0xffffffff; // 信号强度
    // 柱形图颜色

    private int rectHeightDifference;
    private int rectSpace;

    private Rect drawRect;
    private ArrayList<Rect> singleRectArray;
    /**
     * Ranges from 0 to 5. Bars with an index below this value are drawn in the lit colour.
     */
    private int signalStrongRectNumber; // 信号强度大于多少个，应该有颜色的柱形图
    private int signalStrong;

    private Paint paint;

    public ShowSignalStrong(Context context) {
        super(context);
        init(context);
    }

    public ShowSignalStrong(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShowSignalStrong(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        rectSpace = dip2px(context, RECT_SPACE);
        rectHeightDifference = dip2px(context, RECT_HEIGHT_DIFFERENCE);

        paint = new Paint();
        drawRect = new Rect();
        singleRectArray = new ArrayList<Rect>();
        for (int i = 0; i < DRAW_RECT_NUMBER; i++) {
            singleRectArray.add(new Rect());
        }
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        drawRect.left = getPaddingLeft();
        drawRect.top = getPaddingTop();
        drawRect.right = getMeasuredWidth() - getPaddingRight();
        drawRect.bottom = getMeasuredHeight() - getPaddingBottom();

        setSingleRectArray();
    }

    private void setSingleRectArray() {
        // The width left after four gaps is split five ways and truncated. For example, at density
        // 2 the gap is 8 px, so a 100 px area gives (100 - 32) / 5 = 13.6, which becomes 13 px per
        // bar.
        int rectWidth = (int) ((drawRect.width() - rectSpace * (DRAW_RECT_NUMBER
                - 1)) / (float) DRAW_RECT_NUMBER);

        Rect rect;
        for (int i = 0; i < DRAW_RECT_NUMBER; i++) {
            rect = singleRectArray.get(i);

            rect.left = drawRect.left + rectWidth * i + rectSpace * i;
            // Bar i starts (4 - i) height steps below the top, so the leftmost bar is the shortest
            // and the last bar fills the full height.
            rect.top = drawRect.top + rectHeightDifference
                    * (DRAW_RECT_NUMBER - i - 1);
            rect.right = drawRect.left + rectWidth * (i + 1) + rectSpace * i;
            rect.bottom = drawRect.bottom;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.clipRect(drawRect);

        // The colour is reset to white at the start of every draw. It switches to grey at the
        // first unlit index. With 5 it never switches, and with 0 every bar is grey.
        paint.setColor(SIGNAL_STRONG_RECT_COLOR);
        for (int i = 0; i < DRAW_RECT_NUMBER; i++) {
            if (i == signalStrongRectNumber) {
                paint.setColor(RECT_COLOR);
            }
            canvas.drawRect(singleRectArray.get(i), paint);
        }
    }

    public int getSignalStrong() {
        return signalStrong;
    }

    public void setSignalStrong(int signalStrong) {

        this.signalStrong = signalStrong;
        // Each band includes its upper limit. For example, -82 falls in -85 to -80 and lights 3
        // bars, -70 or higher lights all 5, and anything below -95 lights none.
        if (signalStrong >= -70) {
            signalStrongRectNumber = 5;
        } else if (-70 > signalStrong && signalStrong >= -80) {
            signalStrongRectNumber = 4;
        } else if (-80 > signalStrong && signalStrong >= -85) {
            signalStrongRectNumber = 3;
        } else if (-85 > signalStrong && signalStrong >= -90) {
            signalStrongRectNumber = 2;
        } else if (-90 > signalStrong && signalStrong >= -95) {
            signalStrongRectNumber = 1;
        } else {
            signalStrongRectNumber = 0;
        }

        invalidate();
    }


    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 4 dp at density 1.5 gives 6.0 + 0.5, which
        // truncates to 6 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
