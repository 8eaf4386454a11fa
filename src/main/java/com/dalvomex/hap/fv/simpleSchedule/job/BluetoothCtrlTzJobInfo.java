/*
 * Collects addresses of Bluetooth devices found by a scan that the constructor starts, and on each
 * scheduled run posts them as one comma-joined string to the pub-base_m location endpoint. The
 * scan listener adds to a concurrent set, and the request callback removes exactly the addresses
 * it sent, so an address stays queued until a post containing it succeeds. A run with an empty set
 * sends nothing.
 */
package com.dalvomex.hap.fv.simpleSchedule.job;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.simpleSchedule.HdJobInfo;
import com.dalvomex.hap.fv.utils.logUtil.LogUtil;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.netkit.ResultData;
import com.dalvomex.hap.plugin.weex.bluetoothel.Bluetoothel;
import com.taobao.weex.bridge.JSCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class BluetoothCtrlTzJobInfo extends HdJobInfo {


    /**
     * Key under which the scan listener is registered with Bluetoothel.
     */
    public final static String PHD_CTRL_TZ_M = "PHD_CTRL_TZ_M";
    private volatile Set<String> set;
    private Context context;

    public BluetoothCtrlTzJobInfo(Context context) {
        // scan results add addresses on the main thread while the job's thread reads and removes them
        set = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        this.context = context;
        scanBlueDevice();
    }

    @Override
    protected void execute() {
        uploadBlueDevice();
    }

    private void uploadBlueDevice() {
        try {
            if (!set.isEmpty()) {
                // postLoc gets an absolute address through @Url, which Retrofit uses in place of
                // the base given here.
                BlueDeviceInterface blueDeviceInterface = NetKit.getInstance()
                        .createInterface("http://127.0.0.1/", BlueDeviceInterface.class);
                Iterator<String> iter = set.iterator();
                StringBuffer stringBuffer = new StringBuffer("");
                // Joins with commas, adding one only before each address after the first: {A, B}
                // becomes "A,B".
                while (iter.hasNext()) {
                    if (stringBuffer.toString().equals("")) {
                        stringBuffer.append(iter.next());
                    } else {
                        stringBuffer.append(",");
                        stringBuffer.append(iter.next());
                    }
                }
                String baseUrl = AppData.getInstance().getUrl("pub-base_m");
                RequestBody body = new RequestBody();
                body.bluetooth_mac_code = stringBuffer.toString();
                // The endpoint path is appended straight to the module base, so that base has to
                // end with a slash.
                String url = baseUrl + "m/pub-base_m/PUB_USER_POSITION_M/getFuncLocation_allowAccess.json";
                NetKit.getInstance().action(blueDeviceInterface.postLoc(url, body), new NetKitCallBack<Object>() {
                    @Override
                    public void success(Object response) {
                        // only the posted addresses go; ones scanned during the post wait for the next run
                        set.removeAll(Arrays.asList(body.bluetooth_mac_code.split(",")));
                        if (LogUtil.APP_DBG) {
                            Log.d(BluetoothCtrlTzJobInfo.class.getName(), response != null ? response.toString() : "post bluetooth success");
                        }
                    }

                    // Warnings and errors leave the set untouched, so the same addresses are
                    // posted again on the next run.
                    @Override
                    public void warning(Object response, Integer status, @NonNull String message, String messageLevel) {
                        if (LogUtil.APP_DBG) {
                            Log.d(BluetoothCtrlTzJobInfo.class.getName(), message);
                        }
                    }

                    @Override
                    public void error(Throwable error) {
                        if (LogUtil.APP_DBG) {
                            Log.d(BluetoothCtrlTzJobInfo.class.getName(), String.valueOf(error.getMessage()));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanBlueDevice() {
        Bluetoothel instance = Bluetoothel.getInstance();
        instance.init(this.context);
        // Results arrive through invokeAndKeepAlive; invoke is left empty.
        instance.addListener(BluetoothCtrlTzJobInfo.PHD_CTRL_TZ_M, new JSCallback() {
            @Override
            public void invoke(Object data) {
            }
            @Override
            public void invokeAndKeepAlive(Object data) {
                // Each event is a map whose "data" map holds the device "address"; events whose
                // result is not success add nothing. The set ignores repeats, so a device seen
                // many times is sent once per post.
                Map<String, Object> scanInfoMap = (Map<String, Object>) data;
                if (scanInfoMap.get("result") == "success") {
                    Map<String, String> dataMap = (Map<String, String>) scanInfoMap.get("data");
                    String address = dataMap.get("address");
                    set.add(address);
                }
            }
        });
        instance.scanDevice();
    }

    /**
     * Posts the body as JSON to the full address passed in, with JSON content and accept headers.
     */
    private interface BlueDeviceInterface {
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST
        Call<ResultData<Object>> postLoc(@Url String url, @Body RequestBody body);
    }

    /**
     * Request payload; its one field carries the comma-joined addresses.
     */
    class RequestBody {
        String bluetooth_mac_code;
    }
}
