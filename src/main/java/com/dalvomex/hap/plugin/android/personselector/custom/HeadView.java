/*
 * Draws a person's avatar: a filled circle in the app's head colour with a short white text
 * centred on it. setName stores the text and asks for a redraw, and onDraw paints both layers at a
 * size derived from the view's current bounds.
 */
package com.dalvomex.hap.plugin.android.personselector.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvomex.hap.plugin.android.personselector.R;

/**
 * A person's avatar: a round badge with the last two characters of the name.
 */
public class HeadView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setName(String name) {
        // A name of two characters or fewer is kept whole, and a longer one keeps its last two; a
        // null name throws NullPointerException on length().
        text = name.length() > 2 ? name.substring(name.length() - 2) : name;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the smaller side, so the circle always fits: an 80×60 view gives
        // centre (40, 30) and radius 30.
        float radius = Math.min(cx, cy);
        paint.setColor(getResources().getColor(R.color.personselection_head_bg));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius * 0.7f);
        // ascent() is negative, so subtracting half of ascent + descent moves the baseline down
        // and centres the glyphs on cy; with radius 30 the text size is 21.
        canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
