package com.dalvomex.hap.plugin.android.filetransfer;

/**
 * Upload progress: bytes sent so far of the whole length, done once all is sent.
 */
public interface ProgressRequestListener {
    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
