/*
 * Sets up Robolectric's Bluetooth and a Weex host page for the device plug-in tests. device makes
 * a named, bonded remote device on the default adapter, and those devices are then passed to open.
 * open grants the Bluetooth connect, scan and coarse-location permissions, switches the adapter on
 * with exactly the given devices bonded, builds HapWXPageActivity on devices.js and returns its
 * Weex instance. available turns a stream's IOException into an AssertionError so it can be polled
 * from a lambda.
 */
package com.dalvomex.hap.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.taobao.weex.WXSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

/** For the device plug-ins' tests: a Weex page on the app's host, the phone's Bluetooth. */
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
        // The bonded set is replaced, not added to, so only this call's devices are bonded; a
        // device passed twice counts once in the HashSet.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(bonded)));
        Intent intent = new Intent(app, HapWXPageActivity.class).putExtra("url", "devices.js");
        return Robolectric.buildActivity(HapWXPageActivity.class, intent).setup().get().getWXSDKInstance();
    }

    public static BluetoothDevice device(String mac, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // BOND_BONDED is 12, the bondState and deviceBand value the Tobto test expects for a
        // device made here.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    public static int available(InputStream in) {
        try {
            return in.available();
        } catch (IOException e) {
            // An unchecked AssertionError lets this be called inside a polling lambda, as in
            // TobtoBtDetModuleTest.measure, and still fails the test.
            throw new AssertionError(e);
        }
    }

}
