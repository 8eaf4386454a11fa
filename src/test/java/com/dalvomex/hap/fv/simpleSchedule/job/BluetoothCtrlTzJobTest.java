/*
 * Robolectric test of the BLE presence job. The shadow scanner supplies iBeacon adverts, and
 * MainNewActivity is set up with a signed-in user. The job's Runnable is then run several times to
 * check two things. Seen MAC addresses are posted to bluetooth_positions in batches, and a batch
 * is kept after a failed post. The test turns LogUtil.APP_DBG on and counts log entries tagged
 * with the job class name to know when a run has finished; tearDown turns the flag off again.
 */
package com.dalvomex.hap.fv.simpleSchedule.job;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.fv.utils.logUtil.LogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.StubServer;

/** The BLE presence job, run as the schedule runs it, with BLE advertisers around the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothCtrlTzJobTest {
    private static final String TAG = BluetoothCtrlTzJobInfo.class.getName();
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @After
    public void tearDown() {
        LogUtil.APP_DBG = false;
    }

    @Test
    public void postsTheSeenAddressesOnceAndKeepsThemAfterAFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothLeScanner air = shadowOf(adapter.getBluetoothLeScanner());
        // Address 01 is seen twice with different signal strengths and 02 once; the set comparison
        // below ignores repeats.
        air.addScanResult(advert(adapter, "C4:7C:8D:00:00:01", -58));
        air.addScanResult(advert(adapter, "C4:7C:8D:00:00:01", -71));
        air.addScanResult(advert(adapter, "C4:7C:8D:00:00:02", -80));

        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class, TestSupport.signIn("demo", "demo123")).setup().get();
        LogUtil.APP_DBG = true;
        BluetoothCtrlTzJobInfo job = new BluetoothCtrlTzJobInfo(main);
        // Idling the main looper lets work posted during activity setup and job construction run
        // before the first tick.
        shadowOf(Looper.getMainLooper()).idle();

        // first tick: the server is unreachable; second: it answers; third: nothing new to post
        StubServer down = StubServer.start(0);
        down.stop();
        AppData.getInstance().init(app, down.baseUrl());
        job.getJob().run();
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag(TAG).size() == 1);
        AppData.getInstance().init(app, server.baseUrl());
        job.getJob().run();
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag(TAG).size() == 2);
        job.getJob().run();
        // After the run with nothing new, a fresh advert for 03 is delivered to every registered
        // scan callback.
        for (ScanCallback scan : air.getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert(adapter, "C4:7C:8D:00:00:03", -66));
        }
        shadowOf(Looper.getMainLooper()).idle();
        job.getJob().run();
        // The run with nothing new adds no log entry, so the count reaches 3 only after this run
        // posts 03.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag(TAG).size() == 3);
        JsonArray posted = server.data().array("bluetooth_positions");
        // Two posts: the first carries 01 and 02, kept after the failed attempt, and the second
        // carries only the newly seen 03.
        assertEquals(2, posted.size());
        assertEquals("demo", posted.get(0).getAsJsonObject().get("usercode").getAsString());
        assertEquals(Set.of("C4:7C:8D:00:00:01", "C4:7C:8D:00:00:02"), macs(posted.get(0).getAsJsonObject()));
        assertEquals(Set.of("C4:7C:8D:00:00:03"), macs(posted.get(1).getAsJsonObject()));
    }

    private static Set<String> macs(JsonObject posted) {
        // The addresses arrive comma-separated; a set makes the check ignore their order.
        return new HashSet<>(Arrays.asList(posted.get("bluetooth_mac_code").getAsString().split(",")));
    }

    /** An iBeacon advert: flags, Apple's manufacturer data 02 15, a zero proximity UUID, major 1, minor 7, power -59. */
    private static ScanResult advert(BluetoothAdapter adapter, String mac, int rssi) {
        // Bytes 0 to 2 hold the flags and byte 3 gives the manufacturer block length 26. Padding
        // to 30 bytes leaves the 16-byte UUID at 9 to 24 as zeros, major at 25 to 26 and minor at
        // 27 to 28. The power byte sits at 29.
        byte[] record = Arrays.copyOf(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15}, 30);
        record[26] = 1;
        record[28] = 7;
        record[29] = -59;
        // The final argument is the timestamp, fixed at 0.
        return new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), rssi, 0);
    }
}
