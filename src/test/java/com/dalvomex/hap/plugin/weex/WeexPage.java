/*
 * Helpers for the Weex plug-in tests. open() launches the app's Weex host activity through its
 * full Robolectric lifecycle on a fixed script URL, and map() builds ordered maps to pass as JS
 * arguments.
 */
package com.dalvomex.hap.plugin.weex;

import android.content.Intent;

import com.dalvomex.hap.fv.base.HapWXPageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

/** For the plug-in tests: a page on the app's Weex host, its JS objects. */
final class WeexPage {
    private WeexPage() {
    }

    static ActivityController<HapWXPageActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HapWXPageActivity.class)
                .putExtra("url", "http://127.0.0.1/csc_m/weex/plugins.js");
        return Robolectric.buildActivity(HapWXPageActivity.class, intent).setup();
    }

    /**
     * Reads alternating key and value pairs in order. Keys must be Strings, an odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

}
