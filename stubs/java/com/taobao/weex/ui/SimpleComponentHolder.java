// Stand-in for the Weex SDK's com.taobao.weex.ui.SimpleComponentHolder (0.18 API): registers a
// component with its own creator. Methods and props are looked up on the created object's class.
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;

public class SimpleComponentHolder implements ComponentCreator {
    private final ComponentCreator mCreator;

    public SimpleComponentHolder(Class<? extends WXComponent> clazz, ComponentCreator creator) {
        mCreator = creator;
    }

    @Override
    public WXComponent createInstance(WXSDKInstance instance, WXDomObject dom, WXVContainer parent)
            throws IllegalAccessException, InvocationTargetException, InstantiationException {
        return mCreator.createInstance(instance, dom, parent);
    }
}
