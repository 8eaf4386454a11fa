package com.dalvomex.hap.fv.utils;

/**
 * The app's settings reader: the same as the page_data plug-in's.
 */
public class PropertiesUtils extends com.dalvomex.hap.plugin.weex.pagedata.PropertiesUtils {
}
