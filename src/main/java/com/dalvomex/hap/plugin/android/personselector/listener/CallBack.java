package com.dalvomex.hap.plugin.android.personselector.listener;

/**
 * Receives a picker's result: the picked items as a JSON array.
 */
public interface CallBack {
    void onEvent(String result);
}
