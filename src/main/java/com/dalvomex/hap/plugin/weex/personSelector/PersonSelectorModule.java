/*
 * Bridges Weex JavaScript calls to the PersonSlector person and organisation pickers, opened from
 * the hosting Activity, and returns the picked items to JavaScript. Each open method stores its
 * callback in one shared field, so a later call replaces an earlier callback that is still
 * waiting. onActivityResult reads the JSON array string from the result Intent and wraps it as
 * {"data": array}. It then invokes the stored callback once and clears it.
 */
package com.dalvomex.hap.plugin.weex.personSelector;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.dalvomex.hap.plugin.android.personselector.personselector.PersonSlector;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class PersonSelectorModule extends WXModule {

    /**
     * Holds at most one pending callback, so it can only be matched to the most recent open call.
     */
    private JSCallback jsCallback;

    @JSMethod
    public void openSinglePersonSlector(HashMap options, JSCallback jsCallback) {
        this.jsCallback = jsCallback;
        // The Weex instance context must be an Activity, or this cast throws ClassCastException.
        PersonSlector.openSinglePersonSlector((Activity)mWXSDKInstance.getContext(), options);
    }

    @JSMethod
    public void openMultiPersonSlector(HashMap options, JSCallback jsCallback){
        this.jsCallback = jsCallback;
        PersonSlector.openMultiPersonSlector((Activity)mWXSDKInstance.getContext(), options);
    }

    @JSMethod
    public void openSingleOrgSlector(HashMap options, JSCallback jsCallback){
        this.jsCallback = jsCallback;
        PersonSlector.openSingleOrgSlector((Activity)mWXSDKInstance.getContext(), options);
    }

    @JSMethod
    public void openMultiOrgSlector(HashMap options, JSCallback jsCallback){
        this.jsCallback = jsCallback;
        PersonSlector.openMultiOrgSlector((Activity)mWXSDKInstance.getContext(), options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && resultCode == 101){    //请求码和结果码要和被调用Activity的startActivityForResult方法中的requestCode,onActivityResult的resultCode保持一致
            //获取意图中传递过来的String数据
            String result = data.getStringExtra("keyData");
            // A result such as "[{...},{...}]" becomes a fastjson array, sent to JavaScript under
            // the key "data".
            JSONArray jsonArray = JSON.parseArray(result);
            Map<String, Object> map = new HashMap<>();
            map.put("data", jsonArray);
            // Clearing the callback after use means it fires at most once, and results that arrive
            // later without a new open call are dropped.
            if(jsCallback != null){
                jsCallback.invoke(map);
                jsCallback = null;
            }
        }
    }
}
