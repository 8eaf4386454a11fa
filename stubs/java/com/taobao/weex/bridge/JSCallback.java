// Stand-in for the Weex SDK's com.taobao.weex.bridge.JSCallback (0.18 API): a page's callback
// function handed to a module or component method.
package com.taobao.weex.bridge;

public interface JSCallback {
    /** Calls the page's function once; the callback is spent afterwards. */
    void invoke(Object data);

    /** Calls the page's function and keeps the callback for later calls. */
    void invokeAndKeepAlive(Object data);
}
