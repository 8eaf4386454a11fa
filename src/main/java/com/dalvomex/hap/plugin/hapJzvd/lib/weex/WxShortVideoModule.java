/*
 * Weex module whose playVideo opens ShortVideoActivity and passes the URL as the "src" extra,
 * which is the key that activity reads. The activity is started from the Weex instance's context.
 */
package com.dalvomex.hap.plugin.hapJzvd.lib.weex;

import android.content.Intent;

import com.dalvomex.hap.plugin.hapJzvd.lib.android.ShortVideoActivity;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class WxShortVideoModule extends WXModule {

    public static final String SRC  = "src";

    @JSMethod
    public void playVideo(String src){
        Intent intent = new Intent(mWXSDKInstance.getContext(), ShortVideoActivity.class);
        intent.putExtra(SRC, src);
        mWXSDKInstance.getContext().startActivity(intent);
    }

}
