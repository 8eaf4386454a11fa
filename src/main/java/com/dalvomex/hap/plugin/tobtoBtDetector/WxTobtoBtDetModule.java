/*
 * Bridges a Tobto Bluetooth detector to Weex JavaScript. init binds the TobtoComm service and
 * registers a receiver for com.tobto.btcomm broadcasts. Search, connect and measure calls then
 * drive the service, and all results return as broadcasts that the receiver turns into status
 * maps. Three stored callbacks split these events: globalCallback gets adapter, bonding, init and
 * measurement events; searchCallback gets discovery events; connectCallback gets link events.
 * Calls must run in order: init, then search or connect, then measuring, which needs bConnected.
 * unInit tears everything down.
 */
package com.dalvomex.hap.plugin.tobtoBtDetector;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tobto.TobtoComm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tobto 蓝牙检测仪的weex扩展插件
 */

public class WxTobtoBtDetModule extends WXModule {
    private final static String TAG = "WxTobtoBtDetModule";
    /**
     * Set by init and kept alive for the module's life. It receives adapter, bonding, init and
     * measurement events, plus failure reports from getData and stopSearchBTDevice.
     */
    private JSCallback globalCallback;
    /**
     * Replaced by each searchBTDevice call. Found devices keep it alive, and
     * BLUETOOTH_DISCOVERY_FINISHED invokes it one final time.
     */
    private JSCallback searchCallback;
    /**
     * Replaced by each connectBTDevice call. Connecting and connected events keep it alive, while
     * connection failure and disconnect invoke it for the last time.
     */
    private JSCallback connectCallback;

    /**
     * Null until onServiceConnected, and set back to null by unInit or onServiceDisconnected. Each
     * JS method that drives the service checks it and reports that init is needed when it is null.
     */
    private TobtoComm mTobtoCommService;
    /**
     * True only from a BLUETOOTH_DEVICE_CONNECTED broadcast until a failed, disconnected or unInit
     * reset. getData sends commands only while it is true.
     */
    private boolean bConnected = false;
    /**
     * Set when the service actually connects, not when init is called. Once it is true, init only
     * replaces the callback and reports the init status again.
     */
    private boolean isInit = false;
    /**
     * Turns com.tobto.btcomm broadcasts into callback maps, choosing the case by the EXTRANAME
     * extra. Broadcasts without EXTRANAME and unknown names send nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // A null action becomes an empty string, so the equals check cannot throw.
            String action = intent.getAction() == null ? "" : intent.getAction();
            if (action.equals("com.tobto.btcomm")) {
                String extraName = intent.getStringExtra("EXTRANAME");
                if (extraName == null) {
                    return;
                }
                Map<String, Object> map;
                switch (extraName){
                    case "BLUETOOTH_ON":
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if (globalCallback != null){
                            globalCallback.invokeAndKeepAlive(map);
                        }
                        break;
                    case "BLUETOOTH_OFF":
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if (globalCallback != null){
                            globalCallback.invokeAndKeepAlive(map);
                        }
                        break;
                    case "BLUETOOTH_ACCEPT_CONNECTION":
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if (globalCallback != null){
                            globalCallback.invokeAndKeepAlive(map);
                        }
                        break;
                    // The end of a search uses invoke rather than invokeAndKeepAlive, so a later
                    // search has to supply a new callback.
                    case "BLUETOOTH_DISCOVERY_FINISHED":
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if(searchCallback != null){
                            searchCallback.invoke(map);
                        }
                        break;
                    case "BLUETOOTH_DEVICE_FOUND":
                        // EXTRADATA must have exactly three fields, name;mac;band. For example,
                        // Det01;00:11:22:33:44:55;2 gives deviceName Det01, that MAC, and
                        // deviceBand 2. Any other field count drops the event.
                        String data = intent.getStringExtra("EXTRADATA");
                        String[] deviceInfo = data == null ? new String[0] : data.split(";");
                        if(deviceInfo.length==3){
                            String deviceName = deviceInfo[0];
                            String deviceMac = deviceInfo[1];
                            int deviceBand;
                            try {
                                deviceBand = Integer.parseInt(deviceInfo[2].trim());
                            } catch (NumberFormatException e) {
                                Log.w(TAG, "invalid device band: " + deviceInfo[2]);
                                // This break leaves the outer switch, so a device whose band is
                                // not a number is only logged and never reported.
                                break;
                            }

                            map = new HashMap<>();
                            map.put("status", extraName);
                            Map<String, Object> device = new HashMap<>();
                            device.put("deviceName", deviceName);
                            device.put("deviceMac", deviceMac);
                            device.put("deviceBand", deviceBand);
                            map.put("device", device);

                            if(searchCallback != null){
                                searchCallback.invokeAndKeepAlive(map);
                            }
                        }
                        break;
                    case "BLUETOOTH_DEVICE_CONNECTING":
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if(connectCallback != null){
                            connectCallback.invokeAndKeepAlive(map);
                        }
                        break;
                    case "BLUETOOTH_DEVICE_CONNECTED":
                        // Connection state is recorded here because getData checks bConnected
                        // before it sends any measure command.
                        bConnected = true;
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if(connectCallback != null){
                            connectCallback.invokeAndKeepAlive(map);
                        }
                        break;
                    case "BLUETOOTH_DEVICE_CONNECTION_FAILED":
                        // Failure and disconnect both clear bConnected and end connectCallback
                        // with a final invoke.
                        bConnected = false;
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if(connectCallback != null){
                            connectCallback.invoke(map);
                        }
                        break;
                    case "BLUETOOTH_DEVICE_DISCONNECTED":
                        bConnected = false;
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if(connectCallback != null){
                            connectCallback.invoke(map);
                        }
                        break;
                    case "BLUETOOTH_RECEIVE_DATA":
                        // EXTRADATA must split into exactly two parts on the colon. For example,
                        // temperature:36.5 is sent as type temp with data 36.5 as a string. A
                        // value containing its own colon, or an unknown key, sends nothing.
                        String measureData = intent.getStringExtra("EXTRADATA");
                        String[] split = measureData == null ? new String[0] : measureData.split(":");
                        if(split.length==2){
                            switch (split[0]) {
                                case "temperature":
                                    map = new HashMap<>();
                                    map.put("status", extraName);
                                    map.put("data", split[1]);
                                    map.put("type", "temp");
                                    if (globalCallback != null){
                                        globalCallback.invokeAndKeepAlive(map);
                                    }
                                    break;
                                case "displacement":
                                    map = new HashMap<>();
                                    map.put("status", extraName);
                                    map.put("data", split[1]);
                                    map.put("type", "distance");
                                    if (globalCallback != null){
                                        globalCallback.invokeAndKeepAlive(map);
                                    }
                                    break;
                                case "speed":
                                    map = new HashMap<>();
                                    map.put("status", extraName);
                                    map.put("data", split[1]);
                                    map.put("type", "speed");
                                    if (globalCallback != null){
                                        globalCallback.invokeAndKeepAlive(map);
                                    }
                                    break;
                                case "acceleration":
                                    map = new HashMap<>();
                                    map.put("status", extraName);
                                    map.put("data", split[1]);
                                    map.put("type", "acceleration");
                                    if (globalCallback != null){
                                        globalCallback.invokeAndKeepAlive(map);
                                    }
                                    break;
                            }
                        }
                        break;
                    case "BLUETOOTH_DEVICE_BONDED":
                        map = new HashMap<>();
                        map.put("status", extraName);
                        if (globalCallback != null){
                            globalCallback.invokeAndKeepAlive(map);
                        }
                        break;
                }
            }
        }
    };

    private ServiceConnection conn = new ServiceConnection() {
        // Android系统在与服务的连接断开的时候，将回调该函数
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Closes the links and stops the service before dropping the reference, so later JS
            // calls find it null and report that init is needed.
            if (mTobtoCommService != null) {
                mTobtoCommService.closeAllConnections();
                mTobtoCommService.stopSelf();
                mTobtoCommService = null;
            }
        }

        // Android系统在连接服务成功的时候，将回调该函数
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to TobtoComm.TobtoCommBinder to get the service object itself.
            mTobtoCommService = ((TobtoComm.TobtoCommBinder) service).getService();
            isInit = true;

            Map<String, Object> map = new HashMap<>();
            map.put("status", "init");
            // init sets globalCallback before it calls bindService, so the callback is already
            // present when a bind started by init completes here.
            globalCallback.invokeAndKeepAlive(map);
        }
    };

    /**
     * Stores the callback first, so both the immediate report and the later report from
     * onServiceConnected reach it. When the service is already bound, only the callback changes.
     */
    @JSMethod
    public void init(JSCallback callback){
        globalCallback = callback;
        if(isInit){
            Map<String, Object> map = new HashMap<>();
            map.put("status", "init");
            globalCallback.invokeAndKeepAlive(map);
        }
        else{
            Log.i(TAG, "run bind service.");
            //开始服务,绑定服务
            Intent intentService = new Intent(mWXSDKInstance.getContext(), TobtoComm.class);
            // BIND_AUTO_CREATE creates the service if needed. The init status reaches JavaScript
            // asynchronously, from onServiceConnected, not from this call.
            mWXSDKInstance.getContext().bindService(intentService, conn, Context.BIND_AUTO_CREATE);

            //注册广播接收器
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.tobto.btcomm");
            // The receiver is registered here and unregistered only in unInit.
            mWXSDKInstance.getContext().registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * Does not need init, because it reads paired devices straight from the adapter through
     * BtUtil. Each entry holds name, mac and bondState, which is the BluetoothDevice bond state
     * integer. Any exception, such as a missing adapter, becomes a failed map carrying its
     * message.
     */
    @JSMethod
    public void getBondedDevices(JSCallback callback){
        try {
            Set<BluetoothDevice> ds = BtUtil.getBondedDevices();
            List<Map> devices = new ArrayList<>();
            for (BluetoothDevice d : ds) {
                Map<String, Object> device = new HashMap<>();
                device.put("name", d.getName());
                device.put("mac", d.getAddress());
                device.put("bondState", d.getBondState());
                devices.add(device);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("status", "success");
            data.put("data", devices);
            callback.invoke(data);
        } catch (Exception e) {
            Map<String, Object> data = new HashMap<>();
            data.put("status", "failed");
            data.put("msg", e.getMessage());
            callback.invoke(data);
        }
    }

    /**
     * Found devices arrive later through the receiver. Without a bound service, the failure goes
     * to this same callback immediately.
     */
    @JSMethod
    public void searchBTDevice(JSCallback callback){
        searchCallback = callback;
        if(mTobtoCommService != null){
            mTobtoCommService.SearchBTDevice();
        }
        else {
            Map<String, Object> map = new HashMap<>();
            map.put("status", "failed");
            map.put("msg", "请先执行init");
            searchCallback.invoke(map);
        }
    }

    @JSMethod
    public void stopSearchBTDevice(){
        // A stop before any search is reported through globalCallback, if one is set, which
        // keeps getting events.
        if (searchCallback == null){
            Map<String, Object> data = new HashMap<>();
            data.put("status", "failed");
            data.put("msg", "请先执行搜索");
            if (globalCallback != null){
                globalCallback.invokeAndKeepAlive(data);
            }
        } else {
            // A search is stopped only through the service; what it reports afterwards arrives as
            // broadcasts, not here.
            if(mTobtoCommService != null){
                mTobtoCommService.StopSearchBTDevice();
            }
            else {
                Map<String, Object> map = new HashMap<>();
                map.put("status", "failed");
                map.put("msg", "请先执行init");
                searchCallback.invoke(map);
            }
        }
    }

    /**
     * Stops any running search before connecting, and passes true as the second argument to
     * connect. Progress arrives through connectCallback.
     */
    @JSMethod
    public void connectBTDevice(String deviceMac, JSCallback callback){
        connectCallback = callback;
        if(mTobtoCommService != null){
            mTobtoCommService.StopSearchBTDevice();
            mTobtoCommService.connect(deviceMac, true);
        }
        else {
            Map<String, Object> map = new HashMap<>();
            map.put("status", "failed");
            map.put("msg", "请先执行init");
            connectCallback.invoke(map);
        }
    }

    /**
     * The four measure methods send codes 0, 1, 2 and 3 to getData and return nothing. The reading
     * comes back later as a BLUETOOTH_RECEIVE_DATA broadcast on globalCallback.
     */
    @JSMethod
    public void getTemp(){
        getData(0);
    }

    @JSMethod
    public void getDistance(){
        getData(1);
    }

    @JSMethod
    public void getSpeed(){
        getData(2);
    }

    @JSMethod
    public void getAcceleration(){
        getData(3);
    }

    @JSMethod
    public void unInit(){
        // Does nothing unless bound. Connections are closed before unbinding and stopping, so no
        // link outlives the service; later calls report that init is needed.
        if(isInit){
            mTobtoCommService.closeAllConnections();
            mWXSDKInstance.getContext().unbindService(conn);
            mWXSDKInstance.getContext().unregisterReceiver(mReceiver);
            Intent intentService = new Intent(mWXSDKInstance.getContext(), TobtoComm.class);
            mWXSDKInstance.getContext().stopService(intentService);
            isInit = false;
            mTobtoCommService = null;
            bConnected = false;
        }
    }

    /**
     * Sends a command only with a bound service and bConnected true. Otherwise the failure goes to
     * globalCallback, when init has set one, and it keeps getting events.
     */
    private void getData(int dataType){
        Map<String, Object> map;
        if(mTobtoCommService != null){
            if (bConnected) {
                mTobtoCommService.SendMeasureCommand(dataType);
            } else {
                map = new HashMap<>();
                map.put("status", "failed");
                map.put("msg", "请先连接设备");
                globalCallback.invokeAndKeepAlive(map);
            }
        }
        else{
            map = new HashMap<>();
            map.put("status", "failed");
            map.put("msg", "请先执行init");
            if (globalCallback != null){
                globalCallback.invokeAndKeepAlive(map);
            }
        }
    }

    /**
     * Only delegates to the base module; this module handles no activity results itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
