/*
 * Weex module whose JS-callable methods read asset data and pass it to a JS callback. Two of them
 * parse JSON assets through JsonUtil, and one looks up a properties value through PropertiesUtils.
 * A failed read reaches JS as null. When the callback is null the read still runs, but its result
 * is dropped.
 */
package com.dalvomex.hap.plugin.weex.pagedata;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 *
 * 用于返回页面数据JS调用插件类
 */
public class PageDataModule extends WXModule {

    @JSMethod
    public void getPageData(JSCallback jsCallback){
        // This asset name is fixed, while getJsonData takes the asset path from JS.
        String path = "page-data.json";
        JSONObject data = JsonUtil.jsonToArrayListFromAssets(mWXSDKInstance.getContext(),path);
        if(jsCallback != null) {
            jsCallback.invoke(data);
        }

    }
    @JSMethod
    public void getJsonData(JSCallback jsCallback ,String path){
        JSONObject data = JsonUtil.jsonToArrayListFromAssets(mWXSDKInstance.getContext(),path);
        if(jsCallback != null) {
            jsCallback.invoke(data);
        }

    }
    /**
     * 获取properties文件中的属性值
     */
    @JSMethod
    public void getProperty(JSCallback jsCallback ,String fileName,String key){
        if (jsCallback != null){
            jsCallback.invoke(PropertiesUtils.getProperty(mWXSDKInstance.getContext(),fileName,key));
        }
    }
}
