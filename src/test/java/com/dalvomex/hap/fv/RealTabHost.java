package com.dalvomex.hap.fv;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code, as on a device. Robolectric's legacy
 * ShadowTabHost adds each tab's indicator to the TabHost itself instead of its TabWidget, so the
 * main screen's bottom tabs would lie on top of each other over the content.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
