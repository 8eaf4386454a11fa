// Stand-in for the Weex SDK's com.taobao.weex.common.WXModule (0.18 API): base of the modules
// pages call by their registered name. WXSDKInstance creates one per page and passes the host
// activity's results, permission answers and destroy to it.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityDestroy() {
    }
}
