/*
 * Collects the addresses of Bluetooth devices found by a scan and reports them to a server in
 * batches. collectionBlue registers a listener with the Bluetoothel scanner, which adds each
 * successful result's address to a shared set. It then starts a timer whose task joins the set's
 * contents into one comma-separated string and posts it as JSON. Successful posts remove the sent
 * addresses, so the set acts as a pending queue between the scan callbacks and the timer thread.
 */
package com.dalvomex.hap.fv.common.business;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.dalvomex.hap.fv.base.AppData;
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
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class BluetoothCtrlTz {
    private Context context;
    /** Scan results add on the main thread while the timer's thread reads and removes. */
    private volatile Set<String> set = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Key under which the scan listener is registered with Bluetoothel.
     */
    public static final String PHD_CTRL_TZ_M = "PHD_CTRL_TZ_M";

    public BluetoothCtrlTz(Context context) {
        this.context = context;
    }

    /**
     * Starts the scan before the timer; each call schedules another timer that nothing here
     * cancels.
     */
    public void collectionBlue() {
        scanBlueDevice();
        timerUploadBluedevice();
    }

    private void timerUploadBluedevice() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                uploadBlueDevice();
            }
        };
        Timer timer = new Timer();
        // The first upload runs 6 s after the call, then every 6 s on the Timer's own background
        // thread.
        timer.schedule(timerTask, 6000, 6000);
    }

    private void uploadBlueDevice() {
        try {
            // An empty set sends nothing. The sent addresses are removed only on success, so after a
            // failed post the next tick resends the accumulated addresses.
            if (!set.isEmpty()) {
                // the full url is passed per call, so the base url is only a placeholder
                BlueDeviceInterface blueDeviceInterface = NetKit.getInstance().createInterface("http://127.0.0.1/", BlueDeviceInterface.class);
                Iterator<String> iterator = set.iterator();
                StringBuffer buffer = new StringBuffer("");
                while (iterator.hasNext()) {
                    // The comma goes only between items: {a, b} gives "a,b". Order follows the set's
                    // iteration, which is unspecified.
                    if (buffer.toString().equals("")) {
                        buffer.append(iterator.next());
                    } else {
                        buffer.append(",");
                        buffer.append(iterator.next());
                    }
                }
                // The endpoint is the base url stored under the key pub-base_m with a fixed path
                // appended.
                String url = AppData.getInstance().getUrl("pub-base_m");
                // body keeps the exact string that was sent, so success removes just those
                // addresses even if the set changed meanwhile.
                RequestBody body = new RequestBody();
                body.bluetooth_mac_code = buffer.toString();
                String locUrl = url + "m/pub-base_m/PUB_USER_POSITION_M/getFuncLocation_allowAccess.json";
                NetKit.getInstance().action(blueDeviceInterface.postLoc(locUrl, body), new NetKitCallBack<Object>() {
                    @Override
                    public void success(Object data) {
                        // Runs only when the post succeeds. Warnings and errors keep the addresses
                        // for the next tick, and addresses scanned during the post stay too.
                        set.removeAll(Arrays.asList(body.bluetooth_mac_code.split(",")));
                        if (LogUtil.APP_DBG)
                            Log.d(BluetoothCtrlTz.class.getName(), data != null ? data.toString() : "post bluetooth success");
                    }

                    @Override
                    public void warning(Object data, Integer status, @NonNull String message, String messageLevel) {
                        if (LogUtil.APP_DBG)
                            Log.d(BluetoothCtrlTz.class.getName(), message);
                    }

                    @Override
                    public void error(Throwable e) {
                        if (LogUtil.APP_DBG)
                            Log.d(BluetoothCtrlTz.class.getName(), String.valueOf(e.getMessage()));
                    }
                });
            }
        } catch (Exception e) {
            // Catching here keeps an exception from escaping run, which would end the Timer thread
            // and stop all later uploads.
            e.printStackTrace();
        }
    }

    private void scanBlueDevice() {
        Bluetoothel instance = Bluetoothel.getInstance();
        // Bluetoothel is a shared instance; init receives this object's context before the
        // listener is added and the scan is started.
        instance.init(context);
        instance.addListener(PHD_CTRL_TZ_M, new JSCallback() {
            @Override
            public void invokeAndKeepAlive(Object data) {
                // Results arrive as a Map; only those whose result is "success" carry a data map,
                // whose address entry is taken.
                Map map = (Map) data;
                if ("success".equals(map.get("result"))) {
                    String address = (String) ((Map) map.get("data")).get("address");
                    // The set ignores duplicates, so a device seen on many scans is queued once
                    // until it is uploaded.
                    set.add(address);
                }
            }

            // Only invokeAndKeepAlive collects results; one-shot invoke calls are ignored.
            @Override
            public void invoke(Object data) {

            }
        });
        // Found devices reach the set only through the listener registered above.
        instance.scanDevice();
    }

    private interface BlueDeviceInterface {
        @POST
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Call<ResultData<Object>> postLoc(@Url String url, @Body RequestBody jsonBody);
    }

    /**
     * Post payload; bluetooth_mac_code holds the comma-joined addresses.
     */
    class RequestBody {
        String bluetooth_mac_code;
    }
}
