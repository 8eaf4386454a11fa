// Stand-in for the Weex SDK's com.taobao.weex.dom.WXDomObject (0.18 API): a page element, named by
// its ref, with the events the page listens to. addEvent stands in for the page's listener: a
// component event of that type reaches the handler (see WXSDKInstance.fireEvent).
package com.taobao.weex.dom;

import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXDomObject {
    private final String mRef;
    private final List<String> mEvents = new ArrayList<>();
    private final Map<String, JSCallback> mHandlers = new HashMap<>();

    public WXDomObject(String ref) {
        mRef = ref;
    }

    public String getRef() {
        return mRef;
    }

    /** Types of the events the page listens to on this element. */
    public List<String> getEvents() {
        return mEvents;
    }

    public void addEvent(String type, JSCallback handler) {
        mEvents.add(type);
        mHandlers.put(type, handler);
    }

    public JSCallback getEventHandler(String type) {
        return mHandlers.get(type);
    }
}
