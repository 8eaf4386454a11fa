// Stand-in for the Weex SDK's com.taobao.weex.WXSDKEngine (0.18 API): the registries of modules and
// components by the names pages use. It runs no JavaScript and needs no initialisation;
// WXSDKInstance creates what is registered here (see its class comment).
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, ComponentCreator> sComponents = new HashMap<>();

    public static boolean registerModule(String name, Class<? extends WXModule> clazz) throws WXException {
        checkName(name);
        sModules.put(name, clazz);
        return true;
    }

    public static boolean registerComponent(String name, Class<? extends WXComponent> clazz) throws WXException {
        return registerComponent(name, clazz, true);
    }

    /**
     * A component registered by class is built with its (instance, dom, parent) constructor, else
     * with (instance, dom, parent, boolean lazy) and false. appendTree does not matter here.
     */
    public static boolean registerComponent(String name, Class<? extends WXComponent> clazz, boolean appendTree)
            throws WXException {
        return registerComponent((instance, dom, parent) -> {
            try {
                return clazz.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                        .newInstance(instance, dom, parent);
            } catch (NoSuchMethodException e) {
                try {
                    return clazz.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class, boolean.class)
                            .newInstance(instance, dom, parent, false);
                } catch (NoSuchMethodException e2) {
                    throw new InstantiationException(clazz.getName() + " has no component constructor");
                }
            }
        }, appendTree, name);
    }

    public static boolean registerComponent(ComponentCreator holder, boolean appendTree, String... names)
            throws WXException {
        for (String name : names) {
            checkName(name);
            sComponents.put(name, holder);
        }
        return true;
    }

    static Class<? extends WXModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    static ComponentCreator getComponentCreator(String name) {
        return sComponents.get(name);
    }

    private static void checkName(String name) throws WXException {
        if (name == null || name.isEmpty()) {
            throw new WXException("empty name");
        }
    }
}
