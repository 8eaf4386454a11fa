package com.dalvomex.hap.plugin.weex.lcdeveice;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.utils.WXLogUtils;

/**
 * 蓝牙检测设备模块注册器,所有WEEXmodule需向WXSDKEngine注册
 * 执行实际操作的module为WxLcDeveiceModule
 * @see com.dalvomex.hap.plugin.weex.lcdeveice.WxLcDeveiceModule
 *
 */

public class WxLcDeveiceModuleRegister {
	/**
	 * Name under which JS pages look up this module.
	 */
	private static final String WXPLUGIN_NAME = "lcdeveice";

	public static void register() {
		// 注册模块
		try {
			// Must run before any Weex page uses the module; a failure is only logged.
			WXSDKEngine.registerModule(WXPLUGIN_NAME, WxLcDeveiceModule.class);
		} catch (WXException e) {
			WXLogUtils.e("[WXNfcModuleRegister] register:", e);
		}
	}

}
