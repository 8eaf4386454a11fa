/*
 * Registers the document viewer component with the Weex engine under the tag "officeview" and logs
 * the exception if registration fails.
 */
package com.dalvomex.hap.plugin.weex.office_view;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXOfficeViewComponentRegister {

    private static final String WXPLUGIN_PDFVIEW_NAME = "officeview";

    public static void register() {
        try {
            WXSDKEngine.registerComponent(WXPLUGIN_PDFVIEW_NAME, WXOfficeViewComponent.class, true);
        } catch (WXException e) {
            WXLogUtils.e("[WXOfficeViewComponent] register:", e);
        }
    }
}
