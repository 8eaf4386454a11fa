package com.dalvomex.hap.fv.weex;

import android.content.Context;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.plugin.weex.pagedata.PropertiesUtils;

/**
 * Page URLs on a module's server, from the pattern "page_url" in assets weex_page.properties:
 * {base} (AppData's URL of the module), {module}, {function} and {page} are filled in.
 */
public class WeexPageMapping {

    public static String getWXPageUrl(Context context, String moduleCode, String functionCode, String page) {
        return PropertiesUtils.getProperties(context, "weex_page.properties").getProperty("page_url")
                .replace("{base}", AppData.getInstance().getUrl(moduleCode))
                .replace("{module}", moduleCode)
                .replace("{function}", functionCode)
                .replace("{page}", page);
    }
}
