/*
 * Registers PageDataModule with the Weex engine under the JS module name "page_data". A
 * registration failure is logged rather than thrown, so register() never propagates a WXException.
 */
package com.dalvomex.hap.plugin.weex.pagedata;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

/**
 *页面数据插件注册
 */
public class PageDataModuleRegister {

    // JS API 中使用的模块名
    private static final String WXPLUGIN_PageData_NAME = "page_data";

    public static void register() {

        try {
            WXSDKEngine.registerModule(WXPLUGIN_PageData_NAME, PageDataModule.class);
        } catch (WXException e) {
            WXLogUtils.e("[PageDataModuleRegister] register:",e);

        }

    }

}
