// Stand-in for the Weex SDK's com.taobao.weex.ui.component.WXComponent (0.18 API): a native view
// that a page element renders as. WXSDKInstance.createComponent builds it and its host view, and
// passes the page's pause and destroy to it.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObject;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        mInstance = instance;
        mDomObject = dom;
    }

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, int type) {
        this(instance, dom, parent);
    }

    @Deprecated
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        this(instance, dom, parent);
    }

    @Deprecated
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        this(instance, dom, parent);
    }

    protected abstract T initComponentHostView(Context context);

    /** Creates the host view; WXSDKInstance.createComponent calls it once, right after construction. */
    public void createView() {
        mHost = initComponentHostView(getContext());
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXDomObject getDomObject() {
        return mDomObject;
    }

    public final void fireEvent(String type, Map<String, Object> params) {
        mInstance.fireEvent(mDomObject.getRef(), type, params);
    }

    public void onActivityPause() {
    }

    public void destroy() {
    }
}
