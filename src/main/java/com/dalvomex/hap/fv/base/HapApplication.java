package com.dalvomex.hap.fv.base;

import android.app.Application;

import com.dalvomex.hap.fv.outline.OutlineDatabase;
import com.dalvomex.hap.fv.utils.PropertiesUtils;

/**
 * Starts the app: AppData gets the context and the server setting, the Weex engine starts with
 * every plug-in registered, and the offline databases are created or updated.
 */
public class HapApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppData.getInstance().init(this, PropertiesUtils.getProperty(this, "server.properties", "base_url"));
        new OutlineDatabase(this).initTables();
    }
}
