package com.dalvomex.hap.plugin.weex.bluetoothel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

/**
 * BLE scan for Bluetoothel: every advert goes to the handler as message 1 with a DeviceEntity;
 * message 2 tells that Bluetooth is missing or off. The scan runs until scanLeDevice(false).
 */
public class BluetoothManager {
    private static final int APPLE_ID = 0x004C;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            handler.obtainMessage(1, toDevice(result)).sendToTarget();
        }
    };

    public BluetoothManager(Context context, Handler handler) {
        this.handler = handler;
        android.bluetooth.BluetoothManager manager = (android.bluetooth.BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void scanLeDevice(boolean enable) {
        BluetoothLeScanner scanner = isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            if (enable) {
                handler.sendEmptyMessage(2);
            }
            scanning = false;
        } else if (enable && !scanning) {
            scanning = true;
            scanner.startScan(scanCallback);
        } else if (!enable && scanning) {
            scanning = false;
            scanner.stopScan(scanCallback);
        }
    }

    private static DeviceEntity toDevice(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] beacon = record == null ? null : record.getManufacturerSpecificData(APPLE_ID);
        String uuid = "";
        int major = -1;
        int minor = -1;
        int power = 0;
        // iBeacon: 0x02 0x15, 16-byte proximity UUID, major, minor, measured power
        if (beacon != null && beacon.length >= 23 && beacon[0] == 0x02 && beacon[1] == 0x15) {
            StringBuilder hex = new StringBuilder();
            for (int i = 2; i < 18; i++) {
                hex.append(String.format("%02x", beacon[i]));
                if (i == 5 || i == 7 || i == 9 || i == 11) {
                    hex.append('-');
                }
            }
            uuid = hex.toString();
            major = ((beacon[18] & 0xff) << 8) | (beacon[19] & 0xff);
            minor = ((beacon[20] & 0xff) << 8) | (beacon[21] & 0xff);
            power = beacon[22];
        }
        String name = record == null ? null : record.getDeviceName();
        return new DeviceEntity(name, result.getDevice().getAddress(), result.getRssi(), uuid, major, minor, power);
    }
}
