/*
 * Application start-up runs in a fixed order. AppData gets the application context and the
 * base_url read from server.properties, then the Weex plug-ins are registered with the Weex
 * engine, then OutlineDatabase's initTables runs. AppData is filled first, so code that later
 * calls getUrl or getContext finds those values set.
 */
package com.dalvomex.hap.fv.base;

import android.app.Application;

import com.dalvomex.hap.fv.outline.OutlineDatabase;
import com.dalvomex.hap.fv.utils.PropertiesUtils;
import com.dalvomex.hap.plugin.hapJzvd.lib.weex.WxHapJzvdStdRegister;
import com.dalvomex.hap.plugin.hapJzvd.lib.weex.WxHapShortVideoComponentRegister;
import com.dalvomex.hap.plugin.hapJzvd.lib.weex.WxShortVideoModuleRegister;
import com.dalvomex.hap.plugin.qrcode.lib.weex.WxQrCodeModuleRegister;
import com.dalvomex.hap.plugin.tobtoBtDetector.WxTobtoBtDetModuleRegister;
import com.dalvomex.hap.plugin.weex.appopener.AppOpenerModuleRegister;
import com.dalvomex.hap.plugin.weex.arcfaceview.WXArcFaceViewComponentRegister;
import com.dalvomex.hap.plugin.weex.lcdeveice.WxLcDeveiceModuleRegister;
import com.dalvomex.hap.plugin.weex.moonsmobile.WXMoonsMobileModuleRegister;
import com.dalvomex.hap.plugin.weex.office_view.WXOfficeViewComponentRegister;
import com.dalvomex.hap.plugin.weex.pagedata.PageDataModuleRegister;
import com.dalvomex.hap.plugin.weex.personSelector.PersonSelectorModule;
import com.dalvomex.hap.plugin.weex.systemtools.WxTimeTool;
import com.dalvomex.hap.plugin.weex.uiKit.ListAlertPoPModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

/**
 * Starts the app: AppData gets the context and the server setting, every Weex plug-in is
 * registered, and the offline databases are created or updated.
 */
public class HapApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before anything reads AppData. getUrl returns the base_url stored here,
        // and the preferences behind getLoginInfo and setLoginInfo open through the context set
        // here.
        AppData.getInstance().init(this, PropertiesUtils.getProperty(this, "server.properties", "base_url"));
        registerWeexPlugins();
        new OutlineDatabase(this).initTables();
    }

    /**
     * Each plug-in registers itself, and the modules without a Register class are registered here
     * under their page names.
     */
    private void registerWeexPlugins() {
        AppOpenerModuleRegister.register();
        PageDataModuleRegister.register();
        WXMoonsMobileModuleRegister.register();
        WxQrCodeModuleRegister.register();
        WXOfficeViewComponentRegister.register();
        WxHapJzvdStdRegister.register();
        WxHapShortVideoComponentRegister.register();
        WxShortVideoModuleRegister.register();
        WXArcFaceViewComponentRegister.register();
        WxLcDeveiceModuleRegister.register();
        WxTobtoBtDetModuleRegister.register();
        // The three registerModule calls share one try, so a WXException from the first or second
        // skips the modules after it. The error is only logged and start-up continues.
        try {
            // These names are the ones Weex pages use to reach these modules.
            WXSDKEngine.registerModule("timeTool", WxTimeTool.class);
            WXSDKEngine.registerModule("personSelector", PersonSelectorModule.class);
            WXSDKEngine.registerModule("listAlertPop", ListAlertPoPModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[HapApplication] register:", e);
        }
    }
}
