// Stand-in for the Weex SDK's com.taobao.weex.ui.ComponentCreator (0.18 API): builds a component
// for a page element.
package com.taobao.weex.ui;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;

public interface ComponentCreator {
    WXComponent createInstance(WXSDKInstance instance, WXDomObject dom, WXVContainer parent)
            throws IllegalAccessException, InvocationTargetException, InstantiationException;
}
