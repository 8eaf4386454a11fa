/*
 * Reads a whole asset file as UTF-8 text and parses it into a fastjson object. Returns null when
 * the asset cannot be opened or read, or when its text is empty.
 */
package com.dalvomex.hap.plugin.weex.pagedata;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Json 读取工具类
 */
public class JsonUtil {

    public static JSONObject jsonToArrayListFromAssets(Context context,String path){
        JSONObject json;
        try {
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String result = new String(buffer,"utf-8");
            // Empty text skips parsing and falls through to the same null return as an I/O
            // failure.
            if (!TextUtils.isEmpty(result)){
                json = JSONObject.parseObject(result);
                return json;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
