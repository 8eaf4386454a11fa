package com.dalvomex.hap.plugin.weex.lcdeveice;

import static com.dalvomex.hap.plugin.DevicePage.available;
import static com.dalvomex.hap.plugin.DevicePage.device;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.plugin.Calls;
import com.dalvomex.hap.plugin.DevicePage;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The "lcdeveice" module against an LC meter bonded over classic Bluetooth, which answers with the meter's frames. */
@RunWith(RobolectricTestRunner.class)
public class LcDeveiceModuleTest {
    private static final String WRONG_TYPE = "请传入正确测量类型";
    private final Calls<Map<String, Object>> standard = new Calls<>();
    private BluetoothSocket meter;

    @Test
    public void measuresTemperatureAndVibrationFromTheMetersFrames() throws IOException {
        BluetoothDevice lc = device("00:15:83:00:11:22", "LC-3100");
        WXSDKInstance page = DevicePage.open(device("00:15:83:00:33:44", "Headset"), lc);
        meter = lc.createRfcommSocketToServiceRecord(UUID.randomUUID());
        Calls<Map<String, Object>> interrupt = new Calls<>();
        page.callModuleMethod("lcdeveice", "doConnect", standard, interrupt);
        TestSupport.waitFor(() -> standard.size() == 1);
        assertEquals("已连接成功", standard.last().get("msg"));

        page.callModuleMethod("lcdeveice", "getBoadData", "temperature", standard);
        exchange("HWR#", "HWR\u0003\u00e8#");
        exchange("TPMI\u0002#", "TPMI\u0002\u003a\u0098#");
        TestSupport.waitFor(() -> standard.size() == 2);
        assertEquals("温度检测成功", standard.last().get("msg"));
        assertEquals(26.85, (Double) standard.last().get("value"), 1e-9);

        page.callModuleMethod("lcdeveice", "getBoadData", "shock_v", standard);
        exchange("SENR#", "SENR0010.00#");
        // a square wave of +-1 V over 1024 samples, at 10 V per unit: 0.1 from the mean
        String data = data();
        exchange("BF\u0001\u0000\u0000\u0003\u00e8\u0000\u0000\u0004\u0000\u0001\u0001\u0003\u0000\u0000#", data, data, data, data);
        TestSupport.waitFor(() -> standard.size() == 3);
        assertEquals("振动检测成功", standard.last().get("msg"));
        assertEquals(0.1, (Double) standard.last().get("value"), 1e-4);

        for (String type : new String[]{"speed", "weight"}) {
            page.callModuleMethod("lcdeveice", "getBoadData", type, standard);
            assertEquals(false, standard.last().get("isSuccess"));
            assertEquals(WRONG_TYPE, standard.last().get("msg"));
        }
        page.callModuleMethod("lcdeveice", "closeRed");
        exchange("TPMI1#");

        shadowOf(meter).getInputStreamFeeder().close();
        TestSupport.waitFor(() -> interrupt.size() == 1);
        assertEquals("设备已断开连接！", interrupt.last().get("msg"));
    }

    @Test
    public void asksForPairingWithoutAnLcMeterAndReportsARefusedLink() throws IOException {
        BluetoothDevice headset = device("00:15:83:00:33:44", "Headset");
        BluetoothDevice printer = device("00:15:83:00:55:66", "Printer");
        WXSDKInstance page = DevicePage.open(headset, printer);
        page.callModuleMethod("lcdeveice", "closeRed"); // nothing to close yet
        page.callModuleMethod("lcdeveice", "doConnect", standard, new Calls<>());
        assertEquals("请配对需要连接的设备", standard.last().get("msg"));
        assertEquals(new HashSet<>(Arrays.asList(Map.of("name", "Headset", "mac", "00:15:83:00:33:44"),
                Map.of("name", "Printer", "mac", "00:15:83:00:55:66"))), new HashSet<>((List<?>) standard.last().get("value")));

        BluetoothDevice lc = device("00:15:83:00:11:22", "LC-3100");
        DevicePage.open(headset, lc, printer);
        lc.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // the meter is off: no link opens
        page.callModuleMethod("lcdeveice", "getBoadData", "temperature", standard);
        TestSupport.waitFor(() -> standard.size() == 2);
        assertEquals("终端未开机或已占用，请检查状态", standard.last().get("msg"));
    }

    /** Reads the command the app sent to the meter, then sends the meter's frames (bytes as Latin-1) one at a time. */
    private void exchange(String command, String... frames) throws IOException {
        InputStream sent = shadowOf(meter).getOutputStreamSink();
        TestSupport.waitFor(() -> available(sent) >= command.length());
        assertEquals(command, new String(sent.readNBytes(command.length()), ISO_8859_1));
        InputStream unread = meter.getInputStream();
        for (String frame : frames) {
            shadowOf(meter).getInputStreamFeeder().write(frame.getBytes(ISO_8859_1));
            TestSupport.waitFor(() -> available(unread) == 0);
        }
    }

    private static String data() {
        byte[] frame = new byte[517];
        System.arraycopy("DATA".getBytes(ISO_8859_1), 0, frame, 0, 4);
        for (int i = 0; i < 256; i++) {
            int sample = i % 2 == 0 ? 6554 : -6554;
            frame[4 + 2 * i] = (byte) sample;
            frame[5 + 2 * i] = (byte) (sample >> 8);
        }
        frame[516] = '#';
        return new String(frame, ISO_8859_1);
    }
}
