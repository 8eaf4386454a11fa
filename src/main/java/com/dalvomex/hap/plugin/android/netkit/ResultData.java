package com.dalvomex.hap.plugin.android.netkit;

/**
 * The server's answer: status 200 means success and data holds the payload; any other status
 * comes with a message and its level.
 */
public class ResultData<T> {
    public static final int SUCCESS = 200;
    private Integer status;
    private String message;
    private String messageLevel;
    private T data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageLevel() {
        return messageLevel;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return status != null && status == SUCCESS;
    }
}
