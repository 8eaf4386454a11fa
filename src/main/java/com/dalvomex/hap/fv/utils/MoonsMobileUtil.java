/*
 * Sends four stop broadcasts, for temperature, card reading, vibration and speed measuring, only
 * when the property csc_xst in setaction-app-data.properties is true.
 */
package com.dalvomex.hap.fv.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 用来关闭设备的硬件功能
 */
public class MoonsMobileUtil {
    /**
     * 发送关闭广播
     * 温度 com.zcsd.uart.stop.thermometric
     * 读卡 com.main.stop.readcard.action
     * 震动 com.zcsd.uart.stop.vibration
     * 测速 com.measure.stop.speed.action
     * @param context 根据配置 csc_xst 判断是否发送
     */
    public static void closeMoonsmobile(Context context){
       String property = PropertiesUtils.getProperty(context, "setaction-app-data.properties", "csc_xst");
       // Boolean.valueOf is true only for "true" in any letter case. A null or any other value
       // sends nothing.
       if (Boolean.valueOf(property)){
           sendBroadCast(context,TEMP_STOP);
           sendBroadCast(context,CARD_STOP);
           sendBroadCast(context,SHOCK_STOP);
           sendBroadCast(context,SPEED_STOP);
       }

    }

    //温度
    private static final String TEMP_STOP = "com.zcsd.uart.stop.thermometric";
    //读卡
    private static final String CARD_STOP = "com.main.stop.readcard.action";
    //震动
    private static final String SHOCK_STOP = "com.zcsd.uart.stop.vibration";
    //测速
    private static final String SPEED_STOP = "com.measure.stop.speed.action";

    private static void sendBroadCast(Context context,String action){
        // The intent carries only an action and no target package, so any receiver registered for
        // that action gets it.
        Intent intent = new Intent();
        intent.setAction(action);
        // Also delivers to apps in the stopped state, which would otherwise not receive the
        // broadcast.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
    }
}
