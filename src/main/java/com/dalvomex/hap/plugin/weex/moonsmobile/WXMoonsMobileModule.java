/*
 * Connects a Weex page to separate Android services that read a card, temperature, vibration and
 * speed, and talks to them only through broadcast intents. getBoadData stops any earlier request,
 * records the start and stop actions and the callback, arms a timeout, registers the receiver once
 * and broadcasts a status query. When the status reply is "1", the receiver sends the start
 * command; for the two shock types it first sends vibration parameters and waits for their
 * acknowledgement. Each reading that comes back goes to the kept-alive callback until
 * closeBoadData clears it.
 */
package com.dalvomex.hap.plugin.weex.moonsmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WXMoonsMobileModule extends WXModule {
    private static final String CARD_ACTION = "com.moons.start.readcard.action";
    private static final String CARD_STOP = "com.main.stop.readcard.action";
    private static final String CARD_RECEIVE = "com.main.return.readresult.action";
    private static final String CARD_VALUE = "READ_CARD_ID";

    private static final String TEMP_ACTION = "com.zcsd.uart.start.thermometric";
    private static final String TEMP_STOP = "com.zcsd.uart.stop.thermometric";
    private static final String TEMP_RECEIVE = "com.zcsd.uart.thermometric.value";
    private static final String TEMP_VALUE = "thermometric.data";

    private static final String SHOCK_ACTION = "com.zcsd.uart.start.vibration";
    private static final String SHOCK_ACTION_2 = "com.moons.start.vibration";
    private static final String SHOCK_STOP = "com.zcsd.uart.stop.vibration";
    private static final String SHOCK_RECEIVE = "com.zcsd.uart.vibration.value";
    private static final String SHOCK_VALUE = "vibration.data";

    private static final String SPEED_ACTION = "com.measure.start.speed.action";
    private static final String SPEED_STOP = "com.measure.stop.speed.action";
    private static final String SPEED_RECEIVE = "com.measure.value.return.speed";
    private static final String SPEED_VALUE = "speedValue";

    private static final String STATUS_ACTION = "com.zcsd.uart.restart.gather.thread";
    private static final String STATUS_RECEIVE = "com.zcsd.uart.restart.gather.thread.get.status";
    private static final String STATUS_VALUE = "thermometric.data";

    private static final String SHOCK_CONFIG_ACTION = "com.config.vibration.parameter";
    private static final String SHOCK_CONFIG_RECEIVE = "com.return.config.vibration.status";
    private static final String SHOCK_CONFIG_VALUE = "vibrationConfigYN";

    private static final String NONE_ACTION = "none";

    /**
     * Parameter strings keyed by shock type; sendShockConfig splits the chosen one on commas into
     * an array extra, and a type that is not one of these four keys gets a failure result instead.
     */
    private static Map<String,String> configInfo = new HashMap<String, String>();
    static{
        configInfo.put("A","4096,5000,1,A,1,0,0xc0000");
        configInfo.put("V","1024,1000,1,V,1,0,0xc0000");
        configInfo.put("S","256,100,1,S,1,0,0xc0000");
        configInfo.put("I","256,200,1,I,1,0,0xc0000");
    }
    /**
     * Replaced on each shock or shock2 request and read by sendShockConfig for both the type extra
     * and the parameter lookup.
     */
    private String shock_type = "V";//默认是V模式
    /**
     * Start action of the pending request; empty means nothing is pending, and doSendCmd then
     * sends nothing.
     */
    private String send_boading_action = "";
    private String close_boading_action = "";
    private JSCallback jsCallback = null;
    /** Each module, one per page, listens with its own receiver and answers its own callback. */
    private WXMoonsMobileModule.MyBroadcastReceiver receiver;
    /**
     * Only ever set to true, by a status reply of "1"; the timeout task reports failure only while
     * it is still false.
     */
    private boolean serverUseful = false;
    /**
     * Counts consecutive null or zero readings for the filter at the end of onReceive.
     */
    private int receiveIdx = 0;
    /**
     * Each getBoadData schedules one TimeOutCallBack here, and it runs on the timer's own thread.
     */
    private Timer executor = new Timer();


    /**
     * Registers the receiver on first use and then always broadcasts the status query; the start
     * command is sent only from onReceive when the reply arrives. The second null check inside the
     * lock keeps two callers from registering two receivers.
     */
    public void checkAndSendMessage(){
        if(receiver == null) {
            synchronized (MyBroadcastReceiver.class){
                if(receiver == null){
                    //注册广播接收者，接收消息
                    receiver = new MyBroadcastReceiver();
                    IntentFilter mFilter = new IntentFilter();
                    mFilter.addAction(TEMP_RECEIVE);
                    mFilter.addAction(CARD_RECEIVE);
                    mFilter.addAction(SHOCK_RECEIVE);
                    mFilter.addAction(SPEED_RECEIVE);
                    mFilter.addAction(STATUS_RECEIVE);
                    mFilter.addAction(SHOCK_CONFIG_RECEIVE);
                    mWXSDKInstance.getContext().registerReceiver(receiver, mFilter);
                }
            }
        }
        sendBroadCast(STATUS_ACTION);
    }

    /**
     * Reads "type" and an optional numeric "timeout" in milliseconds, which defaults to 6000. For
     * example, {type:"shock", shock_type:"A"} selects SHOCK_ACTION, SHOCK_STOP and the "A"
     * parameters. A missing or unknown type gets an immediate isSuccess=false answer, and nothing
     * is stored after the close.
     */
    @JSMethod()
    public void getBoadData(Map data, JSCallback callback){
        String type = "";
        long timeout = 6000;
        Object cmdType = data.get("type");
        Object cmdTimeout = data.get("timeout");
        if(cmdType != null){
            type = (String)cmdType;
        }
        if(cmdTimeout != null){
            timeout = ((Number)cmdTimeout).longValue();
        }

        // Sends the earlier request's stop action and drops its callback, so old replies no longer
        // reach the page.
        this.closeBoadData();
        String action = "";
        switch(type){
            case "temp":{
                action = TEMP_ACTION;
                close_boading_action = TEMP_STOP;
                break;
            }
            case "card":{
                action = CARD_ACTION;
                close_boading_action = CARD_STOP;
                break;
            }
            case "speed":{
                action = SPEED_ACTION;
                close_boading_action = SPEED_STOP;
                break;
            }
            // No stop action is set, so close_boading_action stays empty after the close above.
            case "status":{
                action = STATUS_ACTION;
                break;
            }
            case "shock":{
                action = SHOCK_ACTION;
                shock_type = data.get("shock_type") != null ? (String)data.get("shock_type") : "V";
                close_boading_action = SHOCK_STOP;
                break;
            }
            case "shock2":{
                action = SHOCK_ACTION_2;
                shock_type = data.get("shock_type") != null ? (String)data.get("shock_type") : "V";
                close_boading_action = SHOCK_STOP;
                break;
            }
            default:{
                action = NONE_ACTION;
                break;
            }
        }

        if(NONE_ACTION.equals(action)){
            Map<String,Object> result = new HashMap<>();
            result.put("isSuccess",false);
            result.put("msg","请传入正确测量类型");
            callback.invoke(result);
            return;
        }
        send_boading_action = action;
        this.jsCallback = callback;
        // The timeout can only report failure; it leaves the pending request in place.
        executor.schedule(new TimeOutCallBack(),timeout);
        this.checkAndSendMessage();
    }

    /**
     * Sends the recorded stop action, then clears the pending action and callback so that
     * doSendCmd and doCallBack ignore late replies. The receiver stays registered until close.
     */
    @JSMethod()
    public void closeBoadData(){
        if(!"".equals(close_boading_action)){
            sendBroadCast(close_boading_action);
            close_boading_action = "";
        }
        send_boading_action = "";
        jsCallback = null;
    }

    @Override
    public void onActivityDestroy() {
        // The timeout timer's thread goes with the page.
        executor.cancel();
    }

    /**
     * Unregisters the receiver; a later getBoadData registers a new one.
     */
    @JSMethod()
    public void close(){
        if (receiver != null){
            mWXSDKInstance.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private void sendBroadCast(String action){
        //下发指令
        Intent intent = new Intent();
        intent.setAction(action);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps in the stopped state, which
        // Android otherwise skips.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mWXSDKInstance.getContext().sendBroadcast(intent);
    }

    /**
     * The service acknowledges with SHOCK_CONFIG_RECEIVE, and a value of "1" releases the shock
     * start command.
     */
    private void sendShockConfig(){
        //下发测震参数
        Intent intent = new Intent();
        intent.setAction(SHOCK_CONFIG_ACTION);
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("VibrationType",shock_type);
        String config = configInfo.get(shock_type);
        if(config==null || "".equals(config)){
            Map<String,Object> result = new HashMap<>();
            result.put("isSuccess",false);
            result.put("value",null);
            result.put("msg","请传入正确的震动参数");
            doCallBack(result);
        }else{
            intent.putExtra("VibrationPars",config.split(","));
            mWXSDKInstance.getContext().sendBroadcast(intent);
        }
    }

    /**
     * Reads the field once so that the null check and the call use the same reference;
     * invokeAndKeepAlive lets one callback receive every later reading.
     */
    private void doCallBack(Map result){
        JSCallback callback = this.jsCallback;
        if(callback == null){
            return;
        }
        callback.invokeAndKeepAlive(result);
    }

    private void doSendCmd(){
        if("".equals(send_boading_action)){
            return;
        }
        sendBroadCast(send_boading_action);
    }

    /**
     * Runs once after the request's timeout; once any status reply has set serverUseful, it
     * reports nothing.
     */
    private class TimeOutCallBack extends TimerTask {

        @Override
        public void run() {
            try {
                if(!serverUseful){
                    Map result = new HashMap();
                    result.put("isSuccess", false);
                    result.put("value", null);
                    result.put("msg", "服务未响应，请安装小神探测温测震服务");
                    doCallBack(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Object value = "";
            String action = intent.getAction();
            boolean isSuccess = true;
            String msg = "";

            if (action.equals(TEMP_RECEIVE)) {
                value = intent.getStringExtra(TEMP_VALUE);
            } else if (action.equals(CARD_RECEIVE)) {
                value = intent.getStringExtra(CARD_VALUE);
            } else if (action.equals(SHOCK_RECEIVE)) {
                value = intent.getStringExtra(SHOCK_VALUE);
            } else if (action.equals(SPEED_RECEIVE)) {
                value = intent.getStringExtra(SPEED_VALUE);
            } else if (action.equals(STATUS_RECEIVE)) {
                value = intent.getStringExtra("status");
                // On "1", a shock request goes on to send its parameters, any other pending
                // request sends its start command, and a pending "status" request falls through
                // and reports the value "1".
                if("1".equals(value)){
                    serverUseful = true;
                    if(!"".equals(send_boading_action)){
                        if(SHOCK_ACTION.equals(send_boading_action)||SHOCK_ACTION_2.equals(send_boading_action)){
                            sendShockConfig();
                            return;
                        }
                    }
                    // a "status" request is answered by the status itself, not by asking again
                    if(!STATUS_ACTION.equals(send_boading_action)){
                        doSendCmd();
                        return;
                    }
                }else{
                    isSuccess = false;
                    msg = "测温测震服务不可用";
                }
            } else if (action.equals(SHOCK_CONFIG_RECEIVE)) {
                value = intent.getStringExtra(SHOCK_CONFIG_VALUE);
                // The acknowledgement releases the shock start command; any other value is
                // reported as a failure.
                if("1".equals(value)){
                    doSendCmd();
                    return;
                }else{
                    isSuccess = false;
                    msg = "设置测震参数失败";
                }
            }

            //空值或零值要连续收到三次才回调
            if(value!=null&&!("0".equals(value.toString())||"0.0".equals(value.toString()))){
                receiveIdx = 0;
            }else{
                receiveIdx ++;
                if(receiveIdx!=3){
                    return;
                }else{
                    receiveIdx = 0;
                }
            }
            Map result = new HashMap();
            result.put("isSuccess",isSuccess);
            result.put("value",value);
            result.put("msg",msg);
            doCallBack(result);
        }
    }
}
