/*
 * Adds to the page_data plug-in's JsonUtil a reader that parses a whole asset file, read as UTF-8,
 * into a List of the given class using Gson.
 */
package com.dalvomex.hap.fv.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The page_data plug-in's JSON reader, plus lists of typed items read from an asset's JSON array.
 */
public class JsonUtil extends com.dalvomex.hap.plugin.weex.pagedata.JsonUtil {

    public static <T> List<T> jsonToArrayListFromAssets(Context context, String path, Class<T> clazz) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8)) {
            List<T> list = new Gson().fromJson(reader, TypeToken.getParameterized(List.class, clazz).getType());
            // An empty file makes Gson return null, so the caller still gets an empty list. A
            // missing or unreadable asset lands in the catch and also gives an empty list.
            return list == null ? new ArrayList<>() : list;
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
