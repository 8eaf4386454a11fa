package com.dalvomex.hap.plugin.android.netkit;

import androidx.annotation.NonNull;

/**
 * Answer of a NetKit call, on the main thread: success with the data, warning when the server
 * refuses (status and message), error when the call fails.
 */
public abstract class NetKitCallBack<T> {
    public abstract void success(T data);

    public abstract void warning(T data, Integer status, @NonNull String message, String messageLevel);

    public abstract void error(Throwable t);
}
