/*
 * Registers AppOpenerModule with the Weex engine under the name app_opener so script can call
 * openApp; a registration failure is only logged.
 */
package com.dalvomex.hap.plugin.weex.appopener;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class AppOpenerModuleRegister {
    private static final String WXPLUGIN_NAME = "app_opener";

    public static void register(){
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, AppOpenerModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[AppOpenerModuleRegister] register:", e);
        }
    }
}
