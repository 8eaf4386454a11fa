/*
 * Registers WxTobtoBtDetModule with the Weex engine under the name tobtoBtDet so JavaScript can
 * reach it. A registration failure is logged, not rethrown.
 */
package com.dalvomex.hap.plugin.tobtoBtDetector;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WxTobtoBtDetModuleRegister {
    private static final String WXPLUGIN_NAME = "tobtoBtDet";

    public static void register() {
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, WxTobtoBtDetModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }
    }
}
