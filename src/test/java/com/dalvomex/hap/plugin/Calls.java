package com.dalvomex.hap.plugin;

import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.List;

/** A page's callback function: records every answer, from whichever thread it comes. */
public class Calls<T> implements JSCallback {
    private final List<T> got = new ArrayList<>();
    private boolean ended;

    @Override
    public synchronized void invoke(Object data) {
        invokeAndKeepAlive(data);
        ended = true;
    }

    /** Whether an answer came by invoke, after which the page drops the function. */
    public synchronized boolean ended() {
        return ended;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void invokeAndKeepAlive(Object data) {
        got.add((T) data);
    }

    public synchronized int size() {
        return got.size();
    }

    public synchronized T get(int i) {
        return got.get(i);
    }

    /** The latest answer; null before the first. */
    public synchronized T last() {
        return got.isEmpty() ? null : got.get(got.size() - 1);
    }

    public synchronized List<T> all() {
        return new ArrayList<>(got);
    }
}
