package com.dalvomex.hap.plugin.android.alarm;

import android.content.Context;

/**
 * An alarm task and the context its checker runs in.
 */
public class AlarmTask {
    private final Context context;

    public AlarmTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
