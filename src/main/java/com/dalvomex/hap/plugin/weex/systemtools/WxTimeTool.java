/*
 * Exposes TimeTool time helpers to Weex JavaScript: server time as epoch milliseconds or as a
 * formatted string, parsing of one or many time strings into milliseconds, and formatting of
 * milliseconds into a string. Each method calls TimeTool synchronously and invokes its callback
 * once.
 */
package com.dalvomex.hap.plugin.weex.systemtools;

import android.text.TextUtils;

import com.dalvomex.hap.plugin.android.systemtools.TimeTool;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxTimeTool extends WXModule {
    @JSMethod
    public void getServiceTime(Map option, JSCallback callback){

        // A null option map acts as empty, so isFormat is false and raw milliseconds are returned.
        if(option == null){
            option = new HashMap();
        }
        // Only a Boolean true enables formatting, so the string "true" still yields raw
        // milliseconds.
        boolean isFormat = Boolean.TRUE.equals(option.get("isFormat"));
        String pattern = (String) option.get("pattern");

        long time = TimeTool.getInstance().getServiceTime();
        Map<String, Object> data = new HashMap<>();
        if(isFormat){
            // A missing or empty pattern falls back to TimeTool's default format.
            if(TextUtils.isEmpty(pattern)){
                data.put("data", TimeTool.formatTime(time));
            }else{
                data.put("data", TimeTool.formatTime(time, pattern));
            }
        }else{
            data.put("data", time);
        }

        callback.invoke(data);
    }

    @JSMethod
    public void parseTime(String timeStr, JSCallback callback){
        Date date =TimeTool.parseTime(timeStr);
        callback.invoke(date.getTime());
    }

    @JSMethod
    public void formatTime(Long time, JSCallback callback){
        String timeStr = TimeTool.formatTime(time.longValue());
        callback.invoke(timeStr);
    }

    @JSMethod
    public void parseTimeArray(List<String> timeArr, JSCallback callback){

        List<Long> times = new ArrayList<>();

        // Results keep the input order, with one millisecond value for each string.
        for(String timeStr: timeArr){
            Date date =TimeTool.parseTime(timeStr);
            times.add(date.getTime());
        }

        callback.invoke(times);
    }

}
