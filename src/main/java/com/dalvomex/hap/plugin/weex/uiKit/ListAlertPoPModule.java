/*
 * Weex module that shows a ListAlertPop built from JS options: "title" becomes the header and
 * "message", a list of strings, fills the list. The popup is created once per module and reused.
 * Each show replaces the button listener, so only the latest call's callback fires, with action 1
 * for ensure, 0 for cancel, and the options returned under "data".
 */
package com.dalvomex.hap.plugin.weex.uiKit;

import android.app.Activity;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.List;

/**
 * 类ListAlertPoPModule.java的实现描述：列表样式提示框模块
 * 
 */
public class ListAlertPoPModule extends WXModule {

	private ListAlertPop pop;
	private HashMap options;

	@JSMethod
	public void show(final HashMap options, final JSCallback jsCallback) {
		this.options = options;
		if (pop == null) {
			// Requires the instance context to be an Activity; the cast throws otherwise.
			pop = new ListAlertPop((Activity) mWXSDKInstance.getContext());
		}
		pop.setOnClickPopBtnListener(new ListAlertPop.ClickPopBtnListener() {
			@Override
			public void onClickCancle() {
				if (jsCallback != null) {
					HashMap hashMap = new HashMap<>();
					hashMap.put("action", 0);
					hashMap.put("data", options);
					jsCallback.invoke(hashMap);
				}
			}

			@Override
			public void onClickEnsure() {
				if (jsCallback != null) {
					HashMap hashMap = new HashMap<>();
					hashMap.put("action", 1);
					hashMap.put("data", options);
					jsCallback.invoke(hashMap);
				}
			}
		});
		Object titleValue = options.get("title");
		String title = titleValue == null ? null : titleValue.toString();
		List<String> message = (List<String>) options.get("message");
		pop.setMesage(message);
		pop.setTitle(title == null ? "" : title);
		pop.show();
	}
}
