/*
 * Exposes a Weex module method that lets page script launch another Android app in one of three
 * ways, chosen by the numeric type entry of the parameter map. Type 1 launches by package name
 * through the package's launch intent, type 2 starts an explicit package and class, and type 3
 * starts an intent action. Each missing required key and each target the system cannot resolve
 * ends in a long toast rather than an exception reaching script. A type that does not parse as an
 * integer is the exception to this. Activities are started from the context of the Weex instance
 * that owns the module.
 */
package com.dalvomex.hap.plugin.weex.appopener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

/**
 * 第三方应用打开
 *
 */

public class AppOpenerModule extends WXModule {

    /**
     * Keys read from the map passed by script; type selects the branch, and each other key is read
     * only by the branch that needs it.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_PACKAGENAME = "packageName";
    public static final String KEY_CLASSNAME = "className";
    public static final String KEY_ACTION = "action";
    /** 传java包名*/
    public static final int TYPE_PACKAGEAND = 1;
    /** 传包名 和类名*/
    public static final int TYPE_PACKAGEANDCLASS = 2;
    /** 传Action*/
    public static final int TYPE_ACTION = 3;


    /**
     * Example: {type: 2, packageName: p, className: p.Main} starts activity p.Main of package p.
     * The type value goes through toString and Integer.parseInt, so an Integer 2 and the string
     * "2" pick the same branch, while a non-numeric value throws NumberFormatException out of this
     * method.
     */
    @JSMethod
    public void openApp(Map<String,Object> params) {
        if (params.containsKey(KEY_TYPE)) {
            switch (Integer.parseInt(params.get(KEY_TYPE).toString())){
                case TYPE_PACKAGEAND:
                    if (params.containsKey(KEY_PACKAGENAME)) {
                        // getLaunchIntentForPackage returns null when the package is not installed
                        // or has no launcher activity, which the else branch reports.
                        PackageManager packageManager = mWXSDKInstance.getContext().getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage(params.get(KEY_PACKAGENAME).toString());
                        if (intent != null) {
                            // NEW_TASK lets the activity start from a context that need not be an
                            // Activity; setFlags replaces any flags already on the launch intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mWXSDKInstance.getContext().startActivity(intent);
                        } else {
                            VdsAgent.showToast(Toast.makeText(mWXSDKInstance.getContext(), "没有找到包名是" +
                                    params.get(KEY_PACKAGENAME).toString()+"的app", Toast.LENGTH_LONG));
                        }
                    } else {
                        VdsAgent.showToast(Toast.makeText(mWXSDKInstance.getContext(), "请传入packageName", Toast.LENGTH_LONG));
                        return;
                    }
                    break;
                case TYPE_PACKAGEANDCLASS:
                    // Built before the key checks but used only when both packageName and
                    // className are present.
                    Intent intent = new Intent();
                    if (params.containsKey(KEY_PACKAGENAME)) {
                        if (!params.containsKey(KEY_CLASSNAME)) {
                            VdsAgent.showToast(Toast.makeText(mWXSDKInstance.getContext(), "请传入className", Toast.LENGTH_LONG));
                            return;
                        }else {
                            // setClassName makes the intent explicit; a class the system cannot
                            // find surfaces as the ActivityNotFoundException caught below.
                            intent.setClassName(params.get(KEY_PACKAGENAME).toString(), params.get(KEY_CLASSNAME).toString());
                            try {
                                mWXSDKInstance.getContext().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                VdsAgent.showToast(Toast.makeText(mWXSDKInstance.getContext(), "没有找到" +
                                        params.get(KEY_CLASSNAME).toString(), Toast.LENGTH_LONG));
                            }
                        }
                    } else {
                        VdsAgent.showToast(Toast.makeText(mWXSDKInstance.getContext(), "请传入packageName", Toast.LENGTH_LONG));
                        return;
                    }
                    break;
                case TYPE_ACTION:
                    if (params.containsKey(KEY_ACTION)) {
                        // An implicit intent: the system resolves any activity declaring this
                        // action, and no match raises ActivityNotFoundException.
                        Intent actionIntent = new Intent(params.get(KEY_ACTION).toString());
                        try {
                            mWXSDKInstance.getContext().startActivity(actionIntent);
                        } catch (ActivityNotFoundException e) {
                            VdsAgent.showToast(Toast.makeText(mWXSDKInstance.getContext(), "没有找到能处理" +
                                    params.get(KEY_ACTION).toString() + "的app", Toast.LENGTH_LONG));
                        }
                    } else {
                        VdsAgent.showToast(Toast.makeText(mWXSDKInstance.getContext(), "请传入action", Toast.LENGTH_LONG));
                        return;
                    }
                    break;
                    // Any other type value is ignored without feedback to the user or script.
                    default:
                        break;
            }
        } else {
            VdsAgent.showToast(Toast.makeText(mWXSDKInstance.getContext(), "请传入type", Toast.LENGTH_LONG));
            return;
        }
    }
}
