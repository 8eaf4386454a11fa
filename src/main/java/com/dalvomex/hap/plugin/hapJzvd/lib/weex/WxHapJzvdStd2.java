/*
 * Weex component that inflates a layout holding a HapJzvdStd player and exposes that player to JS.
 * setup or init set the source, the listeners stream state and progress as maps, and the getters
 * answer through one-shot callbacks. Each method finds the player again by R.id.jzvd inside the
 * host LinearLayout instead of keeping it in a field. Pausing the page releases all Jzvd players,
 * and WxHapJzvdStdRegister registers this class under "hapJzvd".
 */
package com.dalvomex.hap.plugin.hapJzvd.lib.weex;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.jzvd.Jzvd;

import com.dalvomex.hap.plugin.hapJzvd.lib.HapJzvdStd;
import com.dalvomex.hap.plugin.hapJzvd.lib.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class WxHapJzvdStd2 extends WXComponent<LinearLayout> {

    private Context mContext;



    public WxHapJzvdStd2(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public WxHapJzvdStd2(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        this(instance, dom, parent);
    }

    @Override
    protected LinearLayout initComponentHostView(@NonNull Context context) {
        mContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout's root view is returned and becomes the host
        // view; the cast needs that root to be a LinearLayout.
        return (LinearLayout)layoutInflater.inflate(R.layout.layout_wx_hap_jzvd_std, null);
    }

    @JSMethod
    public void init(String url , String title){
        ((HapJzvdStd)getHostView().findViewById(R.id.jzvd)).setUp(url,title);
    }

    @JSMethod
    public void setThumbnail(String thumbnail){

        ((HapJzvdStd)getHostView().findViewById(R.id.jzvd)).setThumbnail(mContext,thumbnail);
    }

    /**
     * 统一传值方式
     * @param map
     */
    @JSMethod
    public void setup(Map map){
        String url = (String)map.get("url");//视频路径
        String key = (String)map.get("key");//唯一标示
        String title = (String)map.get("title");//标题
        // A missing flag counts as false, while a present value is cast and so must be a Boolean.
        // For example {url: u, saveProgress: true} gives saveProgress true and disableCtrl false.
        boolean saveProgress = map.get("saveProgress")==null?false : (boolean)map.get("saveProgress");//是否保存播放进度
        boolean disableCtrl = map.get("disableCtrl")==null?false : (boolean)map.get("disableCtrl");//是否禁用操作栏
        String thumbnail = (String)map.get("thumbnail");

        ((HapJzvdStd)getHostView().findViewById(R.id.jzvd)).setUp(url,key, title,saveProgress,disableCtrl);

        // The thumbnail is set after setUp through setThumbnail, which uses the mContext stored by
        // initComponentHostView.
        setThumbnail(thumbnail);
    }

    @JSMethod
    public void setStateListener(JSCallback jsCallback) {
        ((HapJzvdStd)getHostView().findViewById(R.id.jzvd)).setStateListener(new HapJzvdStd.StateListener() {
            @Override
            public void onStateChange(HapJzvdStd.State state) {
                Map map = new HashMap();
                map.put("state", state.name());
                // Because the callback is kept alive, it reports every later state change and not
                // just the first.
                jsCallback.invokeAndKeepAlive(map);
            }


        });
    }

    @JSMethod
    public void setOnProgressListener(JSCallback jsCallback) {
        ((HapJzvdStd)getHostView().findViewById(R.id.jzvd)).setOnProgressListener(new HapJzvdStd.OnProgressListener() {
            @Override
            public void onProgress(int progress, long position, long duration) {
                Map map = new HashMap();
                map.put("progress", progress);
                map.put("position",position);
                map.put("duration",duration);
                // Every progress update reuses this one callback and sends progress, position and
                // duration as numbers.
                jsCallback.invokeAndKeepAlive(map);

            }
        });
    }

    @JSMethod
    public void startVideo() {
        ((HapJzvdStd)getHostView().findViewById(R.id.jzvd)).startVideo();
    }

    @JSMethod
    public void backPress(JSCallback jsCallback){
        jsCallback.invoke(Jzvd.backPress());
    }

    @JSMethod
    public void getDuration(JSCallback jsCallback){
        // When the host view or the player is missing, the callback is never invoked and JS gets
        // no reply.
        if(getHostView()!=null &&  getHostView().findViewById(R.id.jzvd)!=null) {
            jsCallback.invoke(((HapJzvdStd)getHostView().findViewById(R.id.jzvd)).getDuration());
        }
    }

    @JSMethod
    public void getPosition(JSCallback jsCallback){
        // Reports the player's getCurrentPositionWhenPlaying value through a one-shot callback.
        jsCallback.invoke( ((HapJzvdStd)getHostView().findViewById(R.id.jzvd)).getCurrentPositionWhenPlaying());
    }



    /**
     * 页面生命周期方法
     * 当页面跳走时释放所有视频
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // This static call releases every Jzvd player when the page pauses.
        Jzvd.releaseAllVideos();
    }



    public static class Ceator implements ComponentCreator {
        @Override
        public WXComponent createInstance(WXSDKInstance wxSDKInstance, WXDomObject wxDomObject, WXVContainer wxvContainer) throws IllegalAccessException, InvocationTargetException, InstantiationException {
            return new WxHapJzvdStd2(wxSDKInstance, wxDomObject, wxvContainer);
        }
    }

}
