/*
 * Draws one partly transparent filled circle with a 50dp radius, centred horizontally. Its centre
 * is placed at height minus radius, so the circle's lowest point touches the bottom edge, and only
 * its lower cap shows when the radius is larger than the view.
 */
package com.dalvomex.hap.plugin.android.arcfaceview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public class FractionCircleView extends View {

    public FractionCircleView(Context context) {
        super(context);
    }

    public FractionCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FractionCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FractionCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radius = 50;
        // Converts dp to pixels with rounding, e.g. at density 2: 50*2+0.5 = 100.5, truncated to
        // 100 px.
        radius=(int) (radius * getContext().getResources().getDisplayMetrics().density + 0.5f);
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setColor(Color.parseColor("#9e00a0e9"));

        // The centre y is height minus radius, e.g. height 40 and radius 100 put the centre at
        // -60, so the circle spans -160 to 40.
        canvas.drawCircle(getMeasuredWidth() / 2,
                -(radius - getMeasuredHeight()),// translate y
                radius, paint);
    }
}
