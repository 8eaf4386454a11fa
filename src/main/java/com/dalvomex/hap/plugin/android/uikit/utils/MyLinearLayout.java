/*
 * Caps a LinearLayout's height at 0.75 of the display height, which each constructor reads once
 * into dm. Measuring runs normally first and is redone with an exact height only when the result
 * is taller than the cap.
 */
package com.dalvomex.hap.plugin.android.uikit.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    private double maxHeightScale = 0.75;
    private DisplayMetrics dm;

    public MyLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context){
        dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        double measuredHeight = this.getMeasuredHeight();
        // With a 2000 px tall display the cap is 1500, so a measured 1800 is remeasured at exactly
        // 1500 while 1200 is kept.
        double maxHeight = dm.heightPixels * maxHeightScale;
        if (measuredHeight > maxHeight) {
            // Running super again with an EXACTLY spec measures the children against the capped
            // height, rather than only changing the stored size.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.EXACTLY));
        }
    }
}
