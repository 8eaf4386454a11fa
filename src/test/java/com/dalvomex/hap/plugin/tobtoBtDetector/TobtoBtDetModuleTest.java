/*
 * Runs one scenario through the tobtoBtDet Weex module with a Robolectric Bluetooth detector.
 * DevicePage gives the permissions, the bonded detector and the page; Robolectric builds TobtoComm
 * and hands its binder to the module's bind; the test sends the Bluetooth broadcasts and plays the
 * detector over the socket's streams. The Calls given to init collects status and measurement
 * events for the whole run, while search, connect and the other calls get their own Calls. Calls
 * follow the module's order: init first, a search before stopping one, a connection before
 * measuring, and unInit undoing init.
 */
package com.dalvomex.hap.plugin.tobtoBtDetector;

import static com.dalvomex.hap.plugin.DevicePage.available;
import static com.dalvomex.hap.plugin.DevicePage.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.plugin.Calls;
import com.dalvomex.hap.plugin.DevicePage;
import com.taobao.weex.WXSDKInstance;
import com.tobto.TobtoComm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The "tobtoBtDet" module through the Tobto service stand-in, with a detector in Bluetooth range. */
@RunWith(RobolectricTestRunner.class)
public class TobtoBtDetModuleTest {
    @Test
    public void findsConnectsAndMeasuresWithTheDetector() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothDevice detector = device("00:1B:10:00:2A:01", "TOBTO-D1");
        WXSDKInstance page = DevicePage.open(detector);
        // Android creates the service the page binds
        TobtoComm service = Robolectric.setupService(TobtoComm.class);
        // Without this mapping Robolectric's bindService reaches no service; the binder from
        // onBind is what the module gets when the page binds TobtoComm.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TobtoComm.class), service.onBind(null));

        // before init a measurement has nowhere to report
        page.callModuleMethod("tobtoBtDet", "getTemp");
        Calls<Map<String, Object>> global = new Calls<>();
        page.callModuleMethod("tobtoBtDet", "init", global);
        // init answers once through global; waitFor polls because answers may come from another
        // thread.
        TestSupport.waitFor(() -> global.size() == 1);
        assertEquals("init", global.last().get("status"));
        // Stopping with no search running is refused, and the refusal goes to the global callback
        // since this call passes none.
        page.callModuleMethod("tobtoBtDet", "stopSearchBTDevice");
        assertEquals("请先执行搜索", global.last().get("msg"));

        Calls<Map<String, Object>> bonded = new Calls<>();
        page.callModuleMethod("tobtoBtDet", "getBondedDevices", bonded);
        assertEquals("success", bonded.last().get("status"));
        // The list is built from the adapter's bonded set; bondState 12 is BOND_BONDED, as set by
        // DevicePage.device.
        assertEquals(List.of(Map.of("name", "TOBTO-D1", "mac", "00:1B:10:00:2A:01", "bondState", 12)), bonded.last().get("data"));

        Calls<Map<String, Object>> search = new Calls<>();
        page.callModuleMethod("tobtoBtDet", "searchBTDevice", search);
        // The test plays discovery itself: one ACTION_FOUND for the detector, then
        // DISCOVERY_FINISHED, giving the search callback two answers in all.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, detector));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestSupport.waitFor(() -> search.size() == 2);
        assertEquals(Map.of("deviceName", "TOBTO-D1", "deviceMac", "00:1B:10:00:2A:01", "deviceBand", 12), search.get(0).get("device"));
        assertEquals("BLUETOOTH_DISCOVERY_FINISHED", search.get(1).get("status"));

        // With no connection a measurement is refused on the global callback.
        page.callModuleMethod("tobtoBtDet", "getTemp");
        assertEquals("请先连接设备", global.last().get("msg"));
        // The module is expected to talk over this socket's streams: the test reads the commands
        // it sends and feeds the detector's answers into it.
        BluetoothSocket link = detector.createRfcommSocketToServiceRecord(UUID.randomUUID());
        Calls<Map<String, Object>> connect = new Calls<>();
        page.callModuleMethod("tobtoBtDet", "connectBTDevice", "00:1B:10:00:2A:01", connect);
        // connect answers twice, connecting then connected, and keeps its callback, which later
        // also gets the disconnect.
        TestSupport.waitFor(() -> connect.size() == 2);
        assertEquals("BLUETOOTH_DEVICE_CONNECTING", connect.get(0).get("status"));
        assertEquals("BLUETOOTH_DEVICE_CONNECTED", connect.get(1).get("status"));

        page.callModuleMethod("tobtoBtDet", "getTemp");
        // getTemp sends command byte 0 and getAcceleration command byte 3; each answer is the
        // command byte echoed, then an ASCII value ending in a newline.
        measure(link, 0, "36.5\n");
        page.callModuleMethod("tobtoBtDet", "getAcceleration");
        measure(link, 3, "0.82\n");
        // Five global answers by now: init, the stop-search refusal, the not-connected refusal,
        // then the temp and acceleration readings at indexes 3 and 4; the getTemp before init
        // added none.
        TestSupport.waitFor(() -> global.size() == 5);
        assertEquals(Map.of("status", "BLUETOOTH_RECEIVE_DATA", "type", "temp", "data", "36.5"), global.get(3));
        assertEquals(Map.of("status", "BLUETOOTH_RECEIVE_DATA", "type", "acceleration", "data", "0.82"), global.get(4));

        // Closing the feeder ends the module's input, which it reports as a disconnect on the
        // connect callback.
        shadowOf(link).getInputStreamFeeder().close();
        TestSupport.waitFor(() -> connect.size() == 3);
        assertEquals("BLUETOOTH_DEVICE_DISCONNECTED", connect.last().get("status"));
        page.callModuleMethod("tobtoBtDet", "unInit");

        // after unInit calls ask for init, and the page's event function stays
        Calls<Map<String, Object>> again = new Calls<>();
        // After unInit a call with its own callback is refused there, and a measurement is refused
        // on the kept global callback.
        page.callModuleMethod("tobtoBtDet", "searchBTDevice", again);
        assertEquals("请先执行init", again.last().get("msg"));
        page.callModuleMethod("tobtoBtDet", "getTemp");
        assertEquals("请先执行init", global.last().get("msg"));
        // ended false means every global answer came by invokeAndKeepAlive, so the page still
        // holds the function.
        assertFalse(global.ended());
        // init again listens once, so each event comes once
        page.callModuleMethod("tobtoBtDet", "init", global);
        // The count is taken only after init's answer, so the check below sees just the
        // broadcast's event.
        TestSupport.waitFor(() -> "init".equals(global.last().get("status")));
        int events = global.size();
        // One com.tobto.btcomm broadcast with BLUETOOTH_ON must add exactly one event; a receiver
        // still registered from the first init would make it two.
        app.sendBroadcast(new Intent("com.tobto.btcomm").putExtra("EXTRANAME", "BLUETOOTH_ON"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(events + 1, global.size());
    }

    /** The detector reads the measurement command and answers with it and its value. */
    private static void measure(BluetoothSocket link, int command, String answer) throws IOException {
        InputStream sent = shadowOf(link).getOutputStreamSink();
        // The module writes from another thread, so the test polls until a byte is there;
        // available keeps the lambda free of checked exceptions.
        TestSupport.waitFor(() -> available(sent) > 0);
        assertEquals(command, sent.read());
        shadowOf(link).getInputStreamFeeder().write(command);
        shadowOf(link).getInputStreamFeeder().write(answer.getBytes(StandardCharsets.US_ASCII));
    }
}
