/*
 * Registers WxQrCodeModule with the Weex engine under the name qrCode so JavaScript can reach it.
 * A registration failure is logged, not rethrown.
 */
package com.dalvomex.hap.plugin.qrcode.lib.weex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WxQrCodeModuleRegister {
    private static final String WXPLUGIN_NAME = "qrCode";

    public static void register() {
        try {
            WXSDKEngine.registerModule(WXPLUGIN_NAME, WxQrCodeModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }
    }
}
