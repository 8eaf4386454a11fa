/*
 * Registers WxShortVideoModule as the Weex module "shortvideo", the same name
 * WxHapShortVideoComponentRegister gives its component. A WXException from registration is only
 * logged.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib.weex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WxShortVideoModuleRegister {


    private static final String WXP_NAME = "shortvideo";
    /**
     * 注册模块
     */
    public static void register() {
        try {
            WXSDKEngine.registerModule(WXP_NAME, WxShortVideoModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[WXNfcModuleRegister] register:", e);
        }
    }



}
