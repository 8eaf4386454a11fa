/*
 * Reads .properties files from assets and looks up keys in them. getProperties never returns null:
 * an unreadable asset is logged and gives an empty Properties object, so the lookup simply misses.
 */
package com.dalvomex.hap.plugin.weex.pagedata;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class PropertiesUtils {
    /**获取属性值
     * @param src 配置文件名
     * @param key 属性名
     */
    public static String getProperty(Context context, String src, String key){
        Properties properties = getProperties(context, src);
        String value = properties.getProperty(key);
        if (!TextUtils.isEmpty(value)){
           return value;
        }else {
            // The name is split on literal dots, so "a.properties" falls back to
            // "aParent.properties". Only the first two parts are kept, so "a.b.properties" falls
            // back to "aParent.b". A name with no dot returns the null or empty value found in the
            // first file.
            String[] s = src.split("\\.");
            if (s.length > 1){
               return getProperties(context,s[0]+"Parent"+"."+s[1]).getProperty(key); // 如果是子模块 拆分属性文件名处理 ex: asd.json >>  asdParent.json ,并获取对应属性
            }
        }
        return value;
    }

    /**获取整个properties文件
     * @param src 配置文件名
     */
    public static Properties getProperties(Context context, String src){
        Properties properties = new Properties();
        try (InputStream inputStream = context.getAssets().open(src)) {
            properties.load(new BufferedReader(new InputStreamReader(inputStream)));
        } catch (IOException e) {
            Log.e(PropertiesUtils.class.getName(),e.getMessage());
        }
        return properties;
    }
}
