/*
 * Draws a square of squareColor, sized to the view's shorter side and centred, with a transparent
 * circle cut out of its middle. The colour comes from the squareColor attribute, onMeasure fixes
 * the circle's geometry, and onDraw combines the two with an XOR blend.
 */
package com.dalvomex.hap.fv.login.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.dalvomex.hap.fv.R;

public class CircleBgView extends View {
    private Paint paint;
    private int squareColor = Color.WHITE;
    private int cx, cy;
    private float radius;

    public CircleBgView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.CircleBgView, defStyle, 0);
        // White is used when squareColor is not set.
        squareColor = a.getColor(
                R.styleable.CircleBgView_squareColor,
                squareColor);
        a.recycle();
        paint = new Paint();
        paint.setColor(squareColor);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        cx = width / 2;
        cy = height / 2;
        // The radius is half the shorter side, so the circle fits; for example, 200x300 gives
        // cx=100, cy=150 and radius=100, and odd sizes are truncated by integer division.
        radius = height >= width ? cx : cy;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer limits the XOR blend to the circle and the square, so it does not
        // mix with whatever is already drawn behind the view; restoreToCount then composites the
        // result.
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        paint.setColor(squareColor);
        // XOR clears pixels where both shapes are opaque, so the square's colour remains only
        // outside the circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(layerId);
    }

}
