// Stand-in for the Weex SDK's com.taobao.weex.common.WXException (0.18 API): a failed registration.
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
