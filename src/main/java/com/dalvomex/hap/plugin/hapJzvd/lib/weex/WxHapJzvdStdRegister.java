/*
 * Registers WxHapJzvdStd2 with the Weex engine under the name "hapJzvd" and builds its instances
 * through Ceator. A WXException from registration is logged, not thrown, so callers cannot tell
 * that it failed.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib.weex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.ui.SimpleComponentHolder;
import com.taobao.weex.utils.WXLogUtils;

public class WxHapJzvdStdRegister {


    private static final String WXPLUGIN_NAME = "hapJzvd";
    /**
     * 注册组件
     */
    public static void register() {
        try {
            WXSDKEngine.registerComponent(new SimpleComponentHolder(WxHapJzvdStd2.class,new WxHapJzvdStd2.Ceator()), false, WXPLUGIN_NAME);
        } catch (WXException e) {
            WXLogUtils.e("[WXPdfViewComponentRegister] register:", e);
        }
    }



}
