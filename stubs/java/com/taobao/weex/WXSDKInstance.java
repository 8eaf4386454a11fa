// Stand-in for the Weex SDK's com.taobao.weex.WXSDKInstance (0.18 API): one page. It runs no
// JavaScript: renderByUrl records the page URL and options. The engine's part of a page's calls
// is done through it, by the names registered in WXSDKEngine:
//   getModule(name)                          the module, created once per page, mWXSDKInstance set
//   callModuleMethod(name, method, args...)  calls the module's @JSMethod
//   createComponent(name, new WXDomObject(ref))  builds the component and its host view
//   setComponentProp(ref, prop, value)       calls the component's @WXComponentProp setter
//   callComponentMethod(ref, method, args...)    calls the component's @JSMethod
//   WXDomObject.addEvent(type, handler)      the page listens to that event (fireEvent reaches it)
// Calls run on the caller's thread; numbers are converted to the parameter's number type and a
// method's exception is rethrown, as the JS bridge does. The host activity passes its results,
// permission answers, pause and destroy on to the page's modules and components.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final Map<String, WXComponent> mComponents = new LinkedHashMap<>();
    private String mBundleUrl;
    private Map<String, Object> mOptions = new HashMap<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void renderByUrl(String url, Map<String, Object> options) {
        mBundleUrl = url;
        if (options != null) {
            mOptions = options;
        }
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    /** The registered module of that name for this page, or null when none is registered. */
    public WXModule getModule(String name) {
        WXModule module = mModules.get(name);
        Class<? extends WXModule> clazz = WXSDKEngine.getModuleClass(name);
        if (module == null && clazz != null) {
            try {
                module = clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    public Object callModuleMethod(String name, String method, Object... args) {
        WXModule module = getModule(name);
        if (module == null) {
            throw new IllegalArgumentException("no module " + name);
        }
        return call(module, method, false, args);
    }

    /** Builds the registered component of that name for dom, or returns null when none is registered. */
    public WXComponent createComponent(String name, WXDomObject dom) {
        ComponentCreator creator = WXSDKEngine.getComponentCreator(name);
        if (creator == null) {
            return null;
        }
        WXComponent component;
        try {
            component = creator.createInstance(this, dom, null);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        component.createView();
        mComponents.put(dom.getRef(), component);
        return component;
    }

    public void setComponentProp(String ref, String prop, Object value) {
        call(mComponents.get(ref), prop, true, value);
    }

    public Object callComponentMethod(String ref, String method, Object... args) {
        return call(mComponents.get(ref), method, false, args);
    }

    /** Delivers a component's event to the page's handler, when the page listens to it. */
    public void fireEvent(String ref, String type, Map<String, Object> params) {
        WXComponent component = mComponents.get(ref);
        JSCallback handler = component == null ? null : component.getDomObject().getEventHandler(type);
        if (handler != null) {
            handler.invokeAndKeepAlive(params);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : new ArrayList<>(mModules.values())) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : new ArrayList<>(mModules.values())) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityPause() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.onActivityPause();
        }
    }

    public void onActivityDestroy() {
        for (WXComponent component : new ArrayList<>(mComponents.values())) {
            component.destroy();
        }
        mComponents.clear();
        for (WXModule module : new ArrayList<>(mModules.values())) {
            module.onActivityDestroy();
        }
        mModules.clear();
    }

    private static Object call(Object target, String name, boolean prop, Object... args) {
        if (target == null) {
            throw new IllegalArgumentException("no component for " + name);
        }
        for (Method m : target.getClass().getMethods()) {
            WXComponentProp p = m.getAnnotation(WXComponentProp.class);
            boolean match = prop ? p != null && p.name().equals(name)
                    : m.isAnnotationPresent(JSMethod.class) && m.getName().equals(name);
            Class<?>[] types = m.getParameterTypes();
            if (match && types.length == args.length) {
                Object[] converted = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    converted[i] = convert(args[i], types[i]);
                }
                try {
                    return m.invoke(target, converted);
                } catch (InvocationTargetException e) {
                    throw rethrow(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new IllegalArgumentException(target.getClass().getName() + " has no " + name);
    }

    private static Object convert(Object arg, Class<?> type) {
        if (!(arg instanceof Number)) {
            return arg;
        }
        Number n = (Number) arg;
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        } else if (type == long.class || type == Long.class) {
            return n.longValue();
        } else if (type == double.class || type == Double.class) {
            return n.doubleValue();
        } else if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        return arg;
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }
}
