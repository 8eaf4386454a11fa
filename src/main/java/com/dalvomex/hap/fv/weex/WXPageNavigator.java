/*
 * Builds the Intent for HapWXPageActivity from a params map and starts it.
 */
package com.dalvomex.hap.fv.weex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalvomex.hap.fv.base.HapWXPageActivity;

import java.io.Serializable;
import java.util.Map;

/**
 * Opens a Weex page: params "url" and, optionally, "options" (a serializable map).
 */
public class WXPageNavigator {

    public static void startWXPageActivity(Context context, Map<String, ?> params) {
        Intent intent = new Intent(context, HapWXPageActivity.class);
        // A url value that is not a String makes this cast throw.
        intent.putExtra("url", (String) params.get("url"));
        Object options = params.get("options");
        // Missing or non-serializable options are dropped, and the page then receives null
        // options.
        if (options instanceof Serializable) {
            intent.putExtra("options", (Serializable) options);
        }
        // Starting from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
