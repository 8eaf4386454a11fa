/*
 * Singleton that runs Bluetooth low-energy scans through a compatibility scanner library and fans
 * the results out to every registered script callback. scanDevice stores an optional
 * comma-separated address filter that startScan reads, so a scan restarted after the permission is
 * granted uses the same filter. Results arrive in batches after a report delay. Each result
 * becomes a map with name, address, signal strength, UUIDs and a power byte taken from the raw
 * advertising record. The scan is stopped only when no listener remains.
 */
package com.dalvomex.hap.plugin.weex.bluetoothel;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BluetoothelNew {

    private BluetoothelNew() {
    }
    private Context context;
    private Map<String, JSCallback> listCallBack = new HashMap<>();
    private int REQUEST_CODE_LOCATION_SETTINGS = 998;
    public static BluetoothelNew getInstance() {
        return BlueInstance.bluetoothel;
    }

    private static class BlueInstance {
        public static BluetoothelNew bluetoothel = new BluetoothelNew();
    }


    public void init(Context context) {
        // Only the first context is kept, so the screen that called init first is the one used for
        // the permission request and for opening settings.
        if (this.context == null)
            this.context = context;
    }
    /**
     * Example: "A,B" yields two address filters, while null scans every device.
     */
    public void scanDevice(String filter) {
        mfilters = filter;
        startScan();
    }
    public void startScan(){
        if (!requestCoarseLocation(context))
            return;
        final BluetoothLeScannerCompat scanner =
                BluetoothLeScannerCompat.getScanner();
        // A 2000 ms report delay makes the library deliver results in batches through
        // onBatchScanResults rather than one call per device.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false)
                .setReportDelay(2000) //延迟返回
                .build();
        final List<ScanFilter> filters;
        if(mfilters != null ){
            String[] filterDevice = mfilters.split(",");
            filters = new ArrayList<>();
            for(String address :filterDevice){
                filters.add(new ScanFilter.Builder().setDeviceAddress(address).build());
            }
        }else{
            filters = null;
        }

        // A scan already running with this callback is stopped first, so a new filter restarts it.
        scanner.stopScan(scanCallback);
        scanner.startScan(filters, settings, scanCallback);
    }

    public void stopScan() {
        if(listCallBack.size() == 0){
            final BluetoothLeScannerCompat scanner =
                    BluetoothLeScannerCompat.getScanner();
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * Shared by scanDevice and startScan; it stays set after a scan, so the permission retry and
     * later starts reuse it.
     */
    private String mfilters;

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            // A single result is wrapped in a list so both callbacks go through jscallback.
            List<ScanResult> list = new ArrayList<ScanResult>();
            list.add(result);
            jscallback(list);

        }
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            jscallback(results);
        }
        @Override
        public void onScanFailed(final int errorCode) {
            // Each listener gets a failed result whose message ends with the library's numeric
            // error code.
            Map<String, Object> params = new HashMap<>();
            params.put("result","failed");
            params.put("msg","蓝牙扫描失败：" + errorCode);
            for (JSCallback callback : listCallBack.values()) {
                callback.invokeAndKeepAlive(params);
            }
        }
    };
    public void stopScanDevice() {
        stopScan();
    }

    private void jscallback(List<ScanResult> list){
        if(listCallBack != null){
            // Both maps are created once per batch; each result overwrites the same entries, and
            // the listeners are called once per result.
            Map<String, Object> data = new HashMap<>();
            Map<String, Object> params = new HashMap<>();
            for (ScanResult result:list){
                data.put("name", result.getDevice().getName());
                data.put("address", result.getDevice().getAddress());
                data.put("rssi", result.getRssi());
                data.put("uuid", result.getDevice().getUuids());
                byte[] bytes = result.getScanRecord().getBytes();
                // Searches start offsets 2 through 5 for the byte pair 0x02, 0x15 at offset+2 and
                // offset+3. A match at 2 means bytes[4] and bytes[5] hold the pair, and power is
                // then read from bytes[26]. With no match the loop ends at 6 and bytes[30] is
                // read.
                int powerindex = 2;
                for (; powerindex <= 5; powerindex++) {
                    if ((bytes[powerindex + 2] & 0xff) == 0x02 &&
                            (bytes[powerindex + 3] & 0xff) == 0x15) {   //sign 02  15
                        break;
                    }
                }
                powerindex += 24; //sign major minor UUID power
                data.put("power", bytes[powerindex]);
                // major and minor are sent as -1 for every result and are not parsed from the
                // record.
                data.put("major", -1);
                data.put("minor", -1);
                params.put("result","success");
                params.put("data",data);
                Iterator<Map.Entry<String, JSCallback>> iter = listCallBack.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, JSCallback> entry = iter.next();
                    JSCallback callback = entry.getValue();
                    callback.invokeAndKeepAlive(params);
                }
            }
        }
    }

    /**
     * 请求GPS状态,6.0需要申请GPS权限
     * @param ctx
     * @return
     */
    private boolean requestCoarseLocation(Context ctx) {
        if (Build.VERSION.SDK_INT >= 23) {
            // 1 是否授权   2 是否开启GPS
            if (!PermissionsUtil.hasPermission(ctx,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                PermissionsUtil.requestPermission((Activity) ctx,
                        new PermissionListener() {
                            @Override
                            public void permissionGranted(
                                    @NonNull String[] permissions) {
                                // Retries the whole start, reusing mfilters, once the user grants
                                // the permission; a denial leaves the scan off.
                                startScan();
                            }

                            @Override
                            public void permissionDenied(
                                    @NonNull String[] permissions) {
                            }
                        }, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        },true,
                        new PermissionsUtil.TipInfo("帮助","应用缺少必要授权，无法使用蓝牙。\n\n "
                                + "请点击 设置->权限->位置信息 打开所需权限", "取消", "设置"));
                return false;
            }
            // If location services are off the settings screen is opened, but true is still
            // returned and the scan starts anyway.
            if (!GpsUtil.isOPen(ctx)) {
                ctx.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }
        return true;
    }
    /**
     * 手机是否开启蓝牙
     *
     * @return true 打开,false 没打开
     */
    public boolean isEnable() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }
    public void addListener(String type, JSCallback jsCallback) {
        listCallBack.put(type, jsCallback);
    }

    public void removeListener(String id) {
        listCallBack.remove(id);
        // The scan stops only once the last listener is removed.
        stopScan();
    }
}
