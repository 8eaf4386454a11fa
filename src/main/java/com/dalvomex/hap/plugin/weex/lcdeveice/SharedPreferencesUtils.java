/*
 * Static helpers that read and write single values in a named SharedPreferences file, or clear a
 * whole file. Every write uses commit(), which writes synchronously on the calling thread, and its
 * success flag is discarded. Each read falls back to a type-specific default when the key is
 * missing. The Activity superclass holds no state here; it only lets clear name MODE_PRIVATE
 * without a Context prefix.
 */
package com.dalvomex.hap.plugin.weex.lcdeveice;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

/**
 * sharedPreferences相关方法 用于保存文件
 */
public class SharedPreferencesUtils extends AppCompatActivity {


    /**
     * 存储string数据
     *
     * @param SharePreferenceName
     * @param context
     * @param field
     * @param value
     */
    public static void saveString(String SharePreferenceName, Context context, String field, String value) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(field, value);
        // commit blocks until the disk write ends, so calling this on the main thread waits on
        // I/O.
        editor.commit();
    }

    /**
     * 获取string数据
     *
     * @param SharePreferenceName
     * @param context
     * @param field
     * @return
     */
    public static String getString(String SharePreferenceName, Context context, String field) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        // A missing key reads as an empty string, the same as a stored empty string; a key stored
        // under another type throws ClassCastException.
        return preferences.getString(field, "");
    }


    /**
     * 存储long数据
     *
     * @param SharePreferenceName
     * @param context
     * @param field
     * @param value
     */
    public static void saveLong(String SharePreferenceName, Context context, String field, Long value) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        // A null Long is unboxed here and throws NullPointerException.
        editor.putLong(field, value);
        editor.commit();
    }

    /**
     * 获取long数据
     *
     * @param SharePreferenceName
     * @param context
     * @param field
     * @return
     */
    public static Long getLong(String SharePreferenceName, Context context, String field) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        // A missing key reads as 0, boxed into a Long.
        return preferences.getLong(field, 0);
    }


    /**
     * 存储boolean数据
     *
     * @param SharePreferenceName
     * @param context
     * @param field
     * @param value
     */
    public static void saveBoolean(String SharePreferenceName, Context context, String field, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(field, value);
        editor.commit();
    }

    /**
     * 获取boolean数据
     *
     * @param SharePreferenceName
     * @param context
     * @param field
     * @return
     */
    public static boolean getBoolean(String SharePreferenceName, Context context, String field) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        // Defaults to true, so a flag never saved reads as set.
        return preferences.getBoolean(field, true);
    }


    public static void saveInt(String SharePreferenceName, Context context, String field, int value) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(field, value);
        editor.commit();
    }

    public static void saveInteger(String SharePreferenceName, Context context, String field, Integer value) {
        // A null value is ignored, and any value stored earlier stays in place.
        if(value==null){
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(field, value);
        editor.commit();
    }

    public static int getInt(String SharePreferenceName, Context context, String field) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        // A missing key reads as 0, so it cannot be told from a stored 0.
        return preferences.getInt(field, 0);
    }

    public static Integer getInteger(String SharePreferenceName, Context context, String field) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, Context.MODE_MULTI_PROCESS);
        // A missing key reads as -1 rather than null, so callers cannot tell it from a stored -1.
        return preferences.getInt(field, -1);
    }

    /**
     * 清除某个文件内容
     *
     * @param SharePreferenceName
     * @param context
     */
    public static void clear(String SharePreferenceName, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SharePreferenceName, MODE_PRIVATE);
        // Removes every key in the named file, not one field, and commits synchronously.
        preferences.edit().clear().commit();
    }

    public static final String OTHER = "other";
}
