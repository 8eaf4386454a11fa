/*
 * Weex component that hosts a HapShortVideoJzvdStd inside an inflated LinearLayout. Its "data"
 * prop gives the video url and an optional title, and the same url drives a cover image that Glide
 * loads into the player's thumbnail view. JS can release all players or send a back press through
 * Jzvd, and pausing the page releases all players.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib.weex;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvomex.hap.plugin.hapJzvd.lib.HapShortVideoJzvdStd;
import com.dalvomex.hap.plugin.hapJzvd.lib.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.Map;

public class WxHapShortVideoComponent extends WXComponent<LinearLayout> {

    /**
     * Found by R.id.jzvd in the inflated layout; setUp depends on initComponentHostView having
     * filled this field and context first.
     */
    private HapShortVideoJzvdStd shortVideo;
    private Context context;
    public WxHapShortVideoComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public WxHapShortVideoComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
    }


    @Override
    protected LinearLayout initComponentHostView(@NonNull Context context) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout)layoutInflater.inflate(R.layout.shortvideo_wx_layout, null);
        shortVideo = view.findViewById(R.id.jzvd);
        return view;
    }


    @WXComponentProp(name = "data")
    public void setUp(Map data){
        // Without a url key the prop does nothing, and a missing title becomes the empty string.
        if(data.containsKey("url")){
            // The cover comes from the video url itself and goes into the player's thumbImageView
            // before setUp runs.
            loadCover(shortVideo.thumbImageView, data.get("url").toString(),context);
            shortVideo.setUp(data.get("url").toString(), data.containsKey("title") ? data.get("title").toString(): "");
        }
    }





    @JSMethod
    public void releaseAllVideos(){
        Jzvd.releaseAllVideos();
    }

    @JSMethod
    public void onBackPressed(JSCallback jsCallback){
        // Replies true or false, matching what Jzvd.backPress returned.
        if(Jzvd.backPress()){
            jsCallback.invoke(true);
        }else{
            jsCallback.invoke(false);
        }
    }



    /**
     * 页面生命周期方法
     * 当页面跳走时释放所有视频
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        Jzvd.releaseAllVideos();
    }


    public static void loadCover(final ImageView imageView, String url, Context context) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide reads the frame time in microseconds, so the cover is the frame at 1,000,000 µs,
        // one second into the video, center-cropped.
        Glide.with(context)
                .setDefaultRequestOptions(
                        new RequestOptions()
                                .frame(1000000)
                                .centerCrop())
                .load(url)
                .into(imageView);
    }
}
