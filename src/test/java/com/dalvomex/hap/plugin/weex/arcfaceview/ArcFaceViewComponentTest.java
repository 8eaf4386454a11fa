/*
 * Drives the face component end to end on a real host page whose face SDK licence check fails.
 * Creating the component must show the failure dialog at once. Every later prop change and the
 * changeCamera call must then leave the component's view without children and write no camera type
 * to shared preferences.
 */
package com.dalvomex.hap.plugin.weex.arcfaceview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.plugin.android.arcfaceview.widget.ArcFaceView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The face component, registered at the app's start, on a page whose face SDK licence is refused. */
@RunWith(RobolectricTestRunner.class)
public class ArcFaceViewComponentTest {

    @Test
    public void refusedLicenceShowsTheFailureAndOpensNoCamera() {
        HapWXPageActivity host = Robolectric.buildActivity(HapWXPageActivity.class,
                new Intent().putExtra("url", "face.js")).setup().get();
        WXSDKInstance page = host.getWXSDKInstance();
        WXComponent<?> face = page.createComponent("arcfaceview", new WXDomObject("face"));
        ArcFaceView view = (ArcFaceView) face.getHostView();

        // This is null if creating the component showed no dialog, so the next line would then
        // throw a NullPointerException.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("初始化人脸识别失败-2", shadowOf(dialog).getMessage().toString());
        assertEquals(0, view.getChildCount());

        // The props and the camera switch all come after the refusal, so both checks below cover
        // calls made to a component whose initialisation failed.
        page.setComponentProp("face", "start", true);
        page.setComponentProp("face", "isphoto", true);
        page.setComponentProp("face", "path", host.getFilesDir().getPath());
        page.setComponentProp("face", "imgname", "face.jpg");
        page.setComponentProp("face", "isdel", true);
        page.setComponentProp("face", "livenessDetect", true);
        page.callComponentMethod("face", "changeCamera");
        page.setComponentProp("face", "start", false);

        assertEquals(0, view.getChildCount());
        // changeCamera, called while the licence is refused, must leave no "type" entry in this
        // preferences file.
        assertFalse(host.getSharedPreferences("currentcameratypekey", Context.MODE_PRIVATE).contains("type"));
    }
}
