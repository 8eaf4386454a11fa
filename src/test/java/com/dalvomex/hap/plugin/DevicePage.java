package com.dalvomex.hap.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** For the device plug-ins' tests: a Weex page on the app's host, the phone's Bluetooth, a recording JS callback. */
public final class DevicePage {
    private DevicePage() {
    }

    /** Bluetooth on and allowed, with these devices bonded; then a page opened on HapWXPageActivity. */
    public static WXSDKInstance open(BluetoothDevice... bonded) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        Intent intent = new Intent(app, HapWXPageActivity.class).putExtra("url", "devices.js");
        return Robolectric.buildActivity(HapWXPageActivity.class, intent).setup().get().getWXSDKInstance();
    }

    public static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    public static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A page's callback: records every answer. */
    public static class Calls implements JSCallback {
        private final List<Map<String, Object>> got = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            invokeAndKeepAlive(data);
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized void invokeAndKeepAlive(Object data) {
            got.add((Map<String, Object>) data);
        }

        public synchronized int size() {
            return got.size();
        }

        public synchronized Map<String, Object> last() {
            return got.get(got.size() - 1);
        }

        public synchronized Map<String, Object> get(int i) {
            return got.get(i);
        }
    }
}
