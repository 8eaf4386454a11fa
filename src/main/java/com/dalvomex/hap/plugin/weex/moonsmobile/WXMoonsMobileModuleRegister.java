/*
 * Registers the broadcast-based measurement module with the Weex engine under the name
 * "xiaoshentan" and logs the exception instead of throwing if registration fails.
 */
package com.dalvomex.hap.plugin.weex.moonsmobile;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXMoonsMobileModuleRegister {

    private static final String WXPLUGIN_NAME = "xiaoshentan";

	public static void register() {
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, WXMoonsMobileModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }
    }

}
