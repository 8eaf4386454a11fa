package com.dalvomex.hap.fv.utils.logUtil;

/**
 * Debug logging switch.
 */
public class LogUtil {
    public static boolean APP_DBG = false;
}
