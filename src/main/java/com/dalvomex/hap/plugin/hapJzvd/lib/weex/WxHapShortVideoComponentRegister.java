/*
 * Registers WxHapShortVideoComponent with the Weex engine under the component name "shortvideo".
 * Only the class is passed, so the engine creates the instances itself, and a WXException is only
 * logged.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib.weex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WxHapShortVideoComponentRegister {


    private static final String WXPLUGIN_NAME = "shortvideo";
    /**
     * 注册组件
     */
    public static void register() {
        try {
            WXSDKEngine.registerComponent(WXPLUGIN_NAME, WxHapShortVideoComponent.class);
        } catch (WXException e) {
            WXLogUtils.e("[WxHapShortVideoComponent] register:", e);
        }
    }



}
