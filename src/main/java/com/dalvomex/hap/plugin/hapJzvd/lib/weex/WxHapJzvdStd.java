/*
 * Weex component whose host view is a HapJzvdStd player. Its JS methods pass setup, thumbnail and
 * start calls on to that view and answer queries through callbacks. The state and progress
 * listeners push plain maps to JS, and pausing the page releases every Jzvd player.
 * WxHapJzvdStdRegister registers WxHapJzvdStd2, not this class.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib.weex;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.jzvd.Jzvd;

import com.dalvomex.hap.plugin.hapJzvd.lib.HapJzvdStd;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * 弃用
 */
@Component(lazyload = false)
public class WxHapJzvdStd extends WXComponent<HapJzvdStd> {

    /**
     * Set when the host view is created and later passed to setThumbnail, so thumbnail calls
     * depend on initComponentHostView having run first.
     */
    private Context mContext;



    public WxHapJzvdStd(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public WxHapJzvdStd(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        // instanceId and isLazy are dropped; only the first three arguments reach the superclass.
        this(instance, dom, parent);
    }

    @Override
    protected HapJzvdStd initComponentHostView(@NonNull Context context) {
        mContext = context;
        return new HapJzvdStd(context);
    }

    @JSMethod
    public void init(String url , String title){
        getHostView().setUp(url,title);
    }

    @JSMethod
    public void setThumbnail(String thumbnail){

        getHostView().setThumbnail(mContext,thumbnail);
    }


    @JSMethod
    public void setStateListener(JSCallback jsCallback) {
        getHostView().setStateListener(new HapJzvdStd.StateListener() {
            @Override
            public void onStateChange(HapJzvdStd.State state) {
                // Each state change reaches JS as a map whose "state" entry holds the enum name,
                // and invokeAndKeepAlive lets the same callback fire on every change.
                Map map = new HashMap();
                map.put("state", state.name());
                jsCallback.invokeAndKeepAlive(map);
            }


        });
    }

    @JSMethod
    public void setOnProgressListener(JSCallback jsCallback) {
        getHostView().setOnProgressListener(new HapJzvdStd.OnProgressListener() {
            @Override
            public void onProgress(int progress, long position, long duration) {
                // The callback is kept alive so that every update reaches JS.
                Map map = new HashMap();
                // The player's raw progress, position and duration values are copied into the map
                // unchanged.
                map.put("progress", progress);
                map.put("position",position);
                map.put("duration",duration);
                jsCallback.invokeAndKeepAlive(map);

            }
        });
    }

    @JSMethod
    public void startVideo() {
        getHostView().startVideo();
    }

    @JSMethod
    public void backPress(JSCallback jsCallback){
        // Passes the boolean from Jzvd.backPress to JS through a single invoke, which is meant for
        // one reply.
        jsCallback.invoke(Jzvd.backPress());
    }

    @JSMethod
    public void getDuration(JSCallback jsCallback){
        jsCallback.invoke(getHostView().getDuration());
    }

    /**
     * 页面生命周期方法
     * 当页面跳走时释放所有视频
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // releaseAllVideos is static, so a page pause stops every Jzvd player, not only this
        // component's.
        Jzvd.releaseAllVideos();
    }



    public static class Ceator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance wxSDKInstance, WXDomObject wxDomObject, WXVContainer wxvContainer) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            // Builds the component through the three-argument constructor.
            return new WxHapJzvdStd(wxSDKInstance, wxDomObject, wxvContainer);
        }
    }

}
