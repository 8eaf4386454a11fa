/*
 * Resizes the tab views of a material TabLayout by reaching its private tab strip through
 * reflection. Each tab gets an equal share of the width and side margins given in dip.
 */
package com.dalvomex.hap.fv.utils;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class IndicatorLineUtil {
    /* *
     * @Description: 设置TabLayout指示器的宽度
     * @Param: [tabs, 左间距, 右间距]
     * @return: void
     */
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            // material's TabLayout holds its tab views in the LinearLayout field slidingTabIndicator
            tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // The field is private, so it must be made accessible before get() can read it from this
        // TabLayout instance.
        tabStrip.setAccessible(true);
        LinearLayout tabViews = null;
        try {
            tabViews = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Converts dip to pixels with the system display metrics, and the cast truncates: 10 dip
        // at density 3.0 gives 30 px, and 10.5 px would become 10.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));
        for (int i = 0; i < tabViews.getChildCount(); i++) {
            View child = tabViews.getChildAt(i);
            // Padding is cleared so only the margins set below control the space around each tab.
            child.setPadding(0, 0, 0, 0);
            // A width of 0 with weight 1 makes every tab take an equal share of the strip, less
            // its margins, whatever the length of its text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            // Redraws each tab with its new layout.
            child.invalidate();
        }
    }
}
