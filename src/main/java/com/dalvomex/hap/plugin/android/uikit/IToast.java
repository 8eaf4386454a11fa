package com.dalvomex.hap.plugin.android.uikit;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toast; nothing shows without a context (a detached fragment has none).
 */
public class IToast {
    public static void show(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
