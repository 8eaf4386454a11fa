package com.dalvomex.hap.plugin.android.arcfaceview.widget;

import android.content.Context;
import android.view.View;

/**
 * A plain view; ArcFaceView only declares a field of this type.
 */
public class TestPaintView extends View {
    public TestPaintView(Context context) {
        super(context);
    }
}
