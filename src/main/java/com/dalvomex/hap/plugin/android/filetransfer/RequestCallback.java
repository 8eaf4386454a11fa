package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * Answer of a transfer: the server's raw body on success, the failure, or a tag message.
 */
public interface RequestCallback {
    void onSuccess(Object data);

    void onError(Throwable t);

    void onTag(String data);
}
