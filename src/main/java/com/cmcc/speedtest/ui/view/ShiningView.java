/*
 * Draws an animated shine: on each frame it renders a narrow bar rotated one degree further around
 * the view centre and shows a drawable only where that bar was drawn. onDraw caches the view size
 * and the drawable on its first call, builds a fresh bitmap through createFramedPhoto, draws it,
 * and then calls postInvalidate so that drawing continues every frame.
 */
package com.cmcc.speedtest.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cmcc.speedtest.R;

public class ShiningView extends View {
    public ShiningView(Context context) {
        super(context);
    }

    public ShiningView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShiningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int drawableRes = R.drawable.setting_account_del_bg;
    private Paint paint;
    /**
     * The bar's rotation in degrees. It starts at 30, rises by one each frame and wraps back to 0
     * at 360.
     */
    private int degree = 30;
    private Drawable drawable;
    /**
     * Size and drawable are captured on the first draw only, so later size changes are not picked
     * up.
     */
    private boolean init = false;

    private int height = 0;
    private int width = 0;

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!init) {

            init = true;

            height = getHeight();
            width = getWidth();

            drawable = getResources().getDrawable(drawableRes);
            drawable.setBounds(0, 0, width, height);
            paint = new Paint();

        }


        canvas.drawBitmap(createFramedPhoto(width, height), 0, 0, paint);
        postInvalidate();
    }

    Bitmap createFramedPhoto(int width, int height) {

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        RectF outerRect = new RectF(0, 0, width, height);
        // A bar 20 px wide and as tall as the view, centred on the origin. The translate below
        // moves that origin to the view centre, so the bar pivots there.
        RectF bgRect = new RectF(-10, -height / 2, 10, height / 2);
        canvas.save();
        canvas.translate(width / 2, height / 2);
        canvas.rotate(degree++);
        if (degree == 360) {
            degree = 0;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A SOLID blur with radius 12 keeps the bar opaque and adds a soft halo around its edges.
        BlurMaskFilter filter = new BlurMaskFilter(12, BlurMaskFilter.Blur.SOLID);
        paint.setMaskFilter(filter);
        canvas.drawRect(bgRect, paint);
        canvas.restore();
        // 让两个图叠加
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The layer is composited back with SRC_IN when restore is called, so the drawable keeps
        // only the pixels where the blurred bar already painted.
        canvas.saveLayer(outerRect, paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        drawable.draw(canvas);
        canvas.restore();
        return output;

    }

}
