/*
 * Robolectric tests of the scheduled jobs. They check which periodic jobs HdScheduleBuild starts
 * from the app-data settings and how CscJobInfo's job uploads stored inspection tasks, stations,
 * items, attachments and faults to the stub server. They also check when AlarmTaskCscChecker
 * reports a working task with a station still to reach. setUp signs in against the
 * TestSupport.Server rule before each test. Tests seed the hapcsc database through sql, read it
 * back through value, and read what the server received through ids and server.data().
 */
package com.dalvomex.hap.fv.simpleSchedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.alibaba.fastjson.JSONArray;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.common.business.AlarmTaskCscChecker;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.fv.simpleSchedule.job.cscjob.CscJobInfo;
import com.dalvomex.hap.fv.utils.SqliteUtil;
import com.dalvomex.hap.plugin.android.alarm.AlarmTask;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CscScheduleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() throws Exception {
        LoginInterface login = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), LoginInterface.class);
        // The login reply's data is stored as AppData's login info before any job is built or run.
        AppData.getInstance().setLoginInfo(login.login(Map.of("usercode", "demo", "password", "demo123")).execute().body().getData());
    }

    @Test
    public void mainScreenStartsTheJobsItsSettingsTurnOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(MainNewActivity.class).setup();
        assertEquals(2, scheduled().size()); // app settings: BLE job and CSC upload
        // clean cancels every scheduled job, so the executor queue must be empty afterwards.
        HdScheduleBuild.clean();
        assertEquals(0, scheduled().size());

        // withSettings hands build a context whose properties asset turns CSC upload on and BLE
        // off; the single remaining job first runs about 60 s later.
        HdScheduleBuild.build(withSettings("csc_schedule_upload=true\nbluetooth_ctrl_tz=false"));
        assertEquals("[60]", scheduled().toString());
        HdScheduleBuild.clean();
        // With only the BLE flag set and csc_schedule_upload absent, a single job is expected, due
        // in about 6 s.
        HdScheduleBuild.build(withSettings("bluetooth_ctrl_tz=true"));
        assertEquals("[6]", scheduled().toString());
    }

    @Test
    public void cscJobUploadsTasksAttachmentsThenFaults() throws Exception {
        File photo = new File(app.getCacheDir(), "p1.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        sql("insert into csc_task(task_id, task_status) values(1, 'WORKING')",
                "insert into csc_task(task_id, task_status, task_start_time, set_time) values(2, 'WORKING', '2020-01-01 08:00:00', 30)",
                "insert into csc_task_station(task_station_id, task_id, is_arrive) values(11, 1, '1')",
                "insert into csc_task_station(task_station_id, task_id) values(12, 1)",
                "insert into csc_task_item(task_item_id, task_id, check_result) values(21, 1, 'OK')",
                "insert into csc_task_item(task_item_id, task_id, check_result, task_item_img, local_up_flag) values(23, 1, 'FAULT', 'k0,', 'uploaded')",
                "insert into csc_fj_app(csc_fj_id, task_id, task_item_id, fj_src, local_up_flag) values(31, 1, 23, 'file://" + photo + "', 'uploading')",
                "insert into csc_fj_app(csc_fj_id, task_id, task_item_id, fj_src, local_up_flag) values(32, 1, '', '" + photo + "', 'uploading')",
                "insert into csc_fault(task_item_id, task_id, fault_img, local_up_flag) values(23, 1, 'k0,', 'uploading')");

        // The job finishes its uploads asynchronously, so waitFor polls until the fault and
        // station 11 are marked uploaded.
        new CscJobInfo(app).getJob().run();
        TestSupport.waitFor(() -> "uploaded".equals(value("select local_up_flag v from csc_fault"))
                && "uploaded".equals(value("select local_up_flag v from csc_task_station where task_station_id=11")));
        JsonArray tasks = server.data().array("csc_task");
        // Only task 1 is sent on this run; task 2 follows on the next one.
        assertEquals(1, tasks.size());
        // The updated_dt the server received must equal the one stored in the local task row.
        assertEquals(tasks.get(0).getAsJsonObject().get("updated_dt").getAsString(), value("select updated_dt v from csc_task where task_id=1"));
        // Of the stations only arrived 11 is sent; of the items only 21, since 23 was already
        // marked uploaded.
        assertEquals("[11]", ids("csc_task_station", "task_station_id"));
        assertEquals("[21]", ids("csc_task_item", "task_item_id"));
        // Read in the order station 11, station 12, item 21, item 23: station 12 keeps its empty
        // flag, and item 23 is back to uploading because its image list changed.
        assertEquals("uploaded,,uploaded,uploading", value("select group_concat(local_up_flag) v from (select local_up_flag from csc_task_station union all select local_up_flag from csc_task_item)"));
        // the attachment's key goes before the item's and the fault's images, then the fault is sent
        assertEquals("[23_31, _32]", ids("csc_file", "dataid"));
        // "AQID" is the Base64 form of the three bytes 1, 2, 3 written to the photo.
        assertEquals("AQID", server.data().array("csc_file").get(0).getAsJsonObject().get("content").getAsString());
        // The server's path for attachment 23_31's p1.jpg is put in front of the item's existing
        // 'k0,' list.
        String images = "group1/M00/23_31_p1.jpg,k0,";
        assertEquals(images, value("select task_item_img v from csc_task_item where task_item_id=23"));
        assertEquals(images, server.data().array("csc_fault").get(0).getAsJsonObject().get("fault_img").getAsString());
        assertEquals("uploaded,uploaded", value("select group_concat(local_up_flag) v from csc_fj_app"));
        // the stale task with nothing to send times out, and the next run sends it
        assertEquals("TIMEOUT uploading", value("select task_status || ' ' || local_up_flag v from csc_task where task_id=2 and uploadts > 0"));

        // The second run sends task 2 and re-sends item 23 with its merged image list.
        new CscJobInfo(app).getJob().run();
        TestSupport.waitFor(() -> "uploaded".equals(value("select local_up_flag v from csc_task where task_id=2"))
                && "uploaded".equals(value("select local_up_flag v from csc_task_item where task_item_id=23")));
        assertEquals("[1, 2]", ids("csc_task", "task_id"));
        // The server data accumulates across both runs, so index 1 is item 23's re-send after item
        // 21.
        assertEquals(images, server.data().array("csc_task_item").get(1).getAsJsonObject().get("task_item_img").getAsString());
    }

    @Test
    public void alarmCheckerTellsWhetherAWorkingTaskHasAStationToReach() {
        AlarmTask task = new AlarmTask(app);
        sql("insert into csc_task(task_id, task_status) values(1, 'WORKING')",
                "insert into csc_task(task_id, task_status) values(2, 'TIMEOUT')",
                "insert into csc_task_station(task_station_id, task_id, is_arrive) values(11, 1, '0')",
                "insert into csc_task_station(task_station_id, task_id, is_arrive) values(12, 2, '0')");
        // True: working task 1 still has unarrived station 11, while task 2's unarrived station 12
        // belongs to a TIMEOUT task.
        assertTrue(new AlarmTaskCscChecker().doCheck(task));
        sql("update csc_task_station set is_arrive='1' where task_station_id=11");
        // Once station 11 is reached, only the TIMEOUT task has a station left, so no alarm is
        // needed.
        assertFalse(new AlarmTaskCscChecker().doCheck(task));
    }

    private void sql(String... statements) {
        // All statements go through executes, so they apply as one transaction on the hapcsc
        // database.
        SqliteUtil.executes(app, "hapcsc", new JSONArray(Arrays.asList(statements)));
    }

    private String ids(String table, String key) {
        List<String> ids = new ArrayList<>();
        server.data().array(table).forEach(row -> ids.add(row.getAsJsonObject().get(key).getAsString()));
        // Sorting makes the result independent of the order in which the server received the rows.
        ids.sort(null);
        return ids.toString();
    }

    private String value(String query) {
        JSONArray rows = SqliteUtil.executeQuery(app, "hapcsc", query);
        // Queries alias their column as v; null stands for no row at all.
        return rows.isEmpty() ? null : rows.getJSONObject(0).getString("v");
    }

    /** The context with an asset setaction-app-data.properties holding these settings. */
    private Context withSettings(String settings) throws Exception {
        // A throwaway zip laid out like an apk holds only the properties asset.
        File apk = File.createTempFile("settings", ".apk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("assets/setaction-app-data.properties"));
            out.write(settings.getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is overridden, so everything else still comes from the real application.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    /** Seconds (within 3 s) until each scheduled job first runs; every one repeats. */
    private static List<Long> scheduled() throws Exception {
        // The singleton's private executor field is read by reflection to inspect its queue of
        // scheduled jobs.
        Field field = HdSchedule.class.getDeclaredField("executor");
        field.setAccessible(true);
        List<Long> delays = new ArrayList<>();
        for (Runnable job : ((ScheduledThreadPoolExecutor) field.get(HdSchedule.getInstance())).getQueue()) {
            assertTrue(((RunnableScheduledFuture<?>) job).isPeriodic());
            // The delay in ms is rounded up to whole 3 s steps to absorb timing jitter: 59,400 ms
            // gives (59400+2999)/3000 = 20, so 60; 5,100 ms gives 2, so 6.
            delays.add((((ScheduledFuture<?>) job).getDelay(TimeUnit.MILLISECONDS) + 2999) / 3000 * 3);
        }
        return delays;
    }
}
