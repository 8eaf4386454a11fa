/*
 * Registers WXArcFaceViewComponent as the arcfaceview element; a WXException is logged and
 * swallowed, leaving the element unavailable to pages.
 */
package com.dalvomex.hap.plugin.weex.arcfaceview;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

public class WXArcFaceViewComponentRegister {
	
	private static final String WXPLUGIN_ARCFACEVIEW_NAME = "arcfaceview";
	
	public static void register(){
		try {
			WXSDKEngine.registerComponent(WXPLUGIN_ARCFACEVIEW_NAME, WXArcFaceViewComponent.class);
		} catch (WXException e) {
			WXLogUtils.e("[WXArcFaceViewComponentRegister] register:",e);
		}
	}
}
