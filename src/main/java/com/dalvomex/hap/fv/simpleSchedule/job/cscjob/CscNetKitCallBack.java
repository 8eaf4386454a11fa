/*
 * Network callback for csc requests that ignores success and logs problems: warnings at warn level
 * with the server message, and errors at error level with the throwable's message.
 */
package com.dalvomex.hap.fv.simpleSchedule.job.cscjob;

import android.util.Log;

import androidx.annotation.NonNull;

import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;

public class CscNetKitCallBack extends NetKitCallBack<Object> {
    @Override
    public void success(Object response) {

    }

    @Override
    public void warning(Object response, Integer status, @NonNull String message, String messageLevel) {
        Log.w(CscNetKitCallBack.class.getName(),message);
    }

    @Override
    public void error(Throwable throwable) {
        Log.e(CscNetKitCallBack.class.getName(),String.valueOf(throwable.getMessage()));
    }

}
