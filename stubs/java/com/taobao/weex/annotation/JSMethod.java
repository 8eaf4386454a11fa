// Stand-in for the Weex SDK's com.taobao.weex.annotation.JSMethod (0.18 API): marks a module or
// component method that pages call by name. The stand-in calls it on the caller's thread.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    boolean uiThread() default true;
}
