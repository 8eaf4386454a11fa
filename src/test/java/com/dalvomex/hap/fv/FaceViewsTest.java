package com.dalvomex.hap.fv;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.dalvomex.hap.fv.login.ui.CircleBgView;
import com.dalvomex.hap.fv.utils.IndicatorLineUtil;
import com.dalvomex.hap.plugin.android.uikit.utils.MyLinearLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The custom views as a layout uses them, and the app's file provider. */
@RunWith(RobolectricTestRunner.class)
public class FaceViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleBgViewDrawsItsColourWithAClearCircle() {
        CircleBgView view = new CircleBgView(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.squareColor, "#ffff0000").build());
        view.measure(exact(100), exact(100));
        view.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        assertEquals(Color.RED, bitmap.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(50, 50));
    }

    @Test
    public void myLinearLayoutCapsItsHeightAtThreeQuartersOfTheScreen() {
        int screen = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals((int) (screen * 0.75), measuredHeightWithChild(screen * 2));
        assertEquals(100, measuredHeightWithChild(100));
    }

    private int measuredHeightWithChild(int childHeight) {
        MyLinearLayout layout = new MyLinearLayout(app);
        layout.addView(new View(app), new LinearLayout.LayoutParams(100, childHeight));
        layout.measure(exact(100), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return layout.getMeasuredHeight();
    }

    @Test
    public void indicatorLineUtilSetsTheTabMargins() {
        TabLayout tabs = new TabLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        tabs.addTab(tabs.newTab().setText("待办"));
        tabs.addTab(tabs.newTab().setText("已办"));
        IndicatorLineUtil.setIndicator(tabs, 10, 20);

        float density = Resources.getSystem().getDisplayMetrics().density;
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) strip.getChildAt(i).getLayoutParams();
            assertEquals((int) (10 * density), params.leftMargin);
            assertEquals((int) (20 * density), params.rightMargin);
        }
        assertEquals(2, strip.getChildCount());
    }

    @Test
    public void fileProviderServesAContentUriForAnAppFile() throws IOException {
        File photo = new File(app.getFilesDir(), "face/photo.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("jpeg".getBytes());
        }

        Uri uri = FileProvider.getUriForFile(app, "com.dalvomex.hap.fv.fileprovider", photo);

        assertEquals("content://com.dalvomex.hap.fv.fileprovider/files/face/photo.jpg", uri.toString());
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("photo.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(4, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    private static int exact(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }
}
