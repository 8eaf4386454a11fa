/*
 * Returns the Bluetooth devices paired with this phone. If the adapter is off it is switched on
 * first, and an exception is thrown when there is no adapter at all.
 */
package com.dalvomex.hap.plugin.tobtoBtDetector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class BtUtil {
    public static Set<BluetoothDevice> getBondedDevices() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter == null) {
            throw new Exception("该设备不支持蓝牙");
        }
        if (!adapter.isEnabled()) {
            adapter.enable();
            // enable only starts switching the adapter on, so the thread waits 1000 ms before
            // asking for the paired devices.
            Thread.sleep(1000);
        }
        return adapter.getBondedDevices();
    }
}
