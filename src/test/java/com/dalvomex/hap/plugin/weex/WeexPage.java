package com.dalvomex.hap.plugin.weex;

import android.content.Intent;

import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** For the plug-in tests: a page on the app's Weex host, the page's callbacks, its JS objects. */
final class WeexPage {
    private WeexPage() {
    }

    static ActivityController<HapWXPageActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HapWXPageActivity.class)
                .putExtra("url", "http://127.0.0.1/csc_m/weex/plugins.js");
        return Robolectric.buildActivity(HapWXPageActivity.class, intent).setup();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A page's callback function: keeps what it was called with. */
    static final class Reply implements JSCallback {
        final List<Object> values = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            values.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            values.add(data);
        }

        Object last() {
            return values.isEmpty() ? null : values.get(values.size() - 1);
        }
    }
}
