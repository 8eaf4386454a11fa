package com.dalvomex.hap.fv.common.business;

import static com.dalvomex.hap.fv.main_new.MainScreenTest.idleFor;
import static com.dalvomex.hap.fv.main_new.MainScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.fv.common.ui.LzFenceDialog;
import com.dalvomex.hap.fv.modules.task.business.InspInterface;
import com.dalvomex.hap.fv.service.KillLifeMonitorService;
import com.dalvomex.hap.fv.utils.MoonsMobileUtil;
import com.dalvomex.hap.fv.weex.WeexPageMapping;
import com.dalvomex.hap.plugin.android.fusionPush.NotificationHelper;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.netkit.ResultData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

/** The task-message receiver, the fence service, the monitor service, notifications, inspection calls. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static final List<String> STOPS = Arrays.asList("com.zcsd.uart.stop.thermometric",
            "com.main.stop.readcard.action", "com.zcsd.uart.stop.vibration", "com.measure.stop.speed.action");
    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** A NetKit call's answer: its data, the warning's message, or the error. */
    public static Object call(Call<? extends ResultData<?>> call) {
        Object[] answer = new Object[1];
        NetKit.getInstance().action((Call<ResultData<Object>>) call, new NetKitCallBack<Object>() {
            @Override
            public void success(Object data) {
                answer[0] = data;
            }

            @Override
            public void warning(Object data, Integer status, String message, String messageLevel) {
                answer[0] = message;
            }

            @Override
            public void error(Throwable t) {
                answer[0] = t;
            }
        });
        TestSupport.waitFor(() -> answer[0] != null);
        return answer[0];
    }

    private Intent taskMessage(String content) {
        return new Intent(app.getPackageName() + ".TASK_MESSAGE_CLICKED").setPackage(app.getPackageName()).putExtra("content", content);
    }

    @Test
    public void taskMessageOpensItsPage() {
        app.sendBroadcast(taskMessage("{\"moduleCode\":\"hapjwqrw\",\"functionCode\":\"PHD_JWQRW_RWLB_MW_M\",\"centerID\":\"C1\",\"dataID\":7,\"url\":\"\"}"));
        idleFor(0);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HapWXPageActivity.class.getName(), page.getComponent().getClassName());
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(WeexPageMapping.getWXPageUrl(app, "hapjwqrw", "PHD_JWQRW_RWLB_MW_M", "detail") + "&centerid=C1&dataid=7",
                page.getStringExtra("url"));

        app.sendBroadcast(taskMessage("{\"moduleCode\":\"hapjwqrw\",\"url\":\"http://pages.example/task.js\"}"));
        idleFor(0);
        assertEquals("http://pages.example/task.js", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        app.sendBroadcast(taskMessage("{\"moduleCode\":\"hapjwqrw\"}"));
        idleFor(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void moveTo(String euid, int x, int y) {
        for (var member : server.data().table("fence").getAsJsonObject().getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("euid").getAsString().equals(euid)) {
                member.getAsJsonObject().addProperty("x", x);
                member.getAsJsonObject().addProperty("y", y);
            }
        }
    }

    /** One 30 s tick of the service's timer (a java.util.Timer, so run here); answers the fence dialog it opened. */
    private Intent tick(LzFenceService service) throws Exception {
        service.timerTask.run();
        settle();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            assertEquals(LzFenceDialog.class.getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        return started;
    }

    @Test
    public void fenceDialogOpensOncePerEntryIntoDanger() throws Exception {
        LzFenceInterface fence = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("pub-base_m"), LzFenceInterface.class);
        Map<?, ?> euids = (Map<?, ?>) call(fence.gotLzFenceInfo("im10001,im404"));
        assertEquals(Collections.singletonMap("im10001", "EU10001"), euids);

        Intent start = new Intent(app, LzFenceService.class).putExtra("baseUrl", server.baseUrl()).putExtra("euId", "EU10001");
        ServiceController<LzFenceService> controller = Robolectric.buildService(LzFenceService.class, start).create().startCommand(0, 1);
        LzFenceService service = controller.get();
        Timer first = service.timer;
        assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(start, 0, 2));
        assertNull(tick(service));
        moveTo("EU10001", 20, 15);
        LzFenceDialog dialog = Robolectric.buildActivity(LzFenceDialog.class, tick(service)).setup().get();
        dialog.findViewById(R.id.closeBtn).performClick();
        assertTrue(dialog.isFinishing());
        assertNull("still in danger", tick(service));
        moveTo("EU10001", 60, 10);
        assertNull(tick(service));
        moveTo("EU10001", 35, 5);
        assertNotNull(tick(service));

        assertThrows("a restart cancels the earlier timer", IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
        controller.destroy();
        assertThrows(IllegalStateException.class, () -> service.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    private int stops() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (STOPS.contains(intent.getAction())) {
                assertTrue((intent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
                count++;
            }
        }
        return count;
    }

    @Test
    public void monitorStopsTheHandheldsServicesWhenCscXstIsOn() {
        ServiceController<KillLifeMonitorService> monitor = Robolectric.buildService(KillLifeMonitorService.class).create();
        assertEquals("the app's process runs", 0, stops());
        monitor.startCommand(0, 1);
        assertEquals(4, stops());
        monitor.destroy();
        assertEquals(8, stops());

        ActivityManager.RunningAppProcessInfo alone = new ActivityManager.RunningAppProcessInfo();
        alone.processName = app.getPackageName() + ":monitor";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(alone));
        Robolectric.buildService(KillLifeMonitorService.class).create();
        assertEquals(12, stops());

        MoonsMobileUtil.closeMoonsmobile(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        assertEquals("no csc_xst setting", 12, stops());
    }

    @Test
    public void notificationIsPostedOnItsChannelAndOpensTheTask() throws Exception {
        NotificationHelper helper = new NotificationHelper(app);
        helper.setChannel();
        PendingIntent open = PendingIntent.getBroadcast(app, 0,
                taskMessage("{\"url\":\"http://pages.example/task.js\"}"), PendingIntent.FLAG_IMMUTABLE);
        helper.notify(3, helper.getNotification("巡检任务", "您有一份巡检计划在等待确认", R.mipmap.ic_push_small, open));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        String channel = app.getPackageName() + ".fusionPush";
        assertEquals("推送消息", manager.getNotificationChannel(channel).getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(channel).getImportance());
        Notification posted = shadowOf(manager).getNotification(3);
        assertEquals(channel, posted.getChannelId());
        assertEquals("巡检任务", posted.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        posted.contentIntent.send();
        idleFor(0);
        assertEquals("http://pages.example/task.js", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void inspectionCallsAreStoredByTheServer() {
        TestSupport.signIn("demo", "demo123");
        InspInterface insp = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("insp_m"), InspInterface.class);
        InspInterface.CheckPerson person = new InspInterface.CheckPerson();
        person.setCenterid("C20240501");
        person.setAddCheckPersonIds("10002");
        person.setAddCheckPersonNames("李华");
        assertEquals("张明,李华", ((Map<?, ?>) call(insp.addCheckPerson(person))).get("checkPersonNames"));

        InspInterface.AuthDeliver deliver = new InspInterface.AuthDeliver();
        deliver.setCenterid("C20240501");
        deliver.setNextPersonId("10002");
        deliver.setNextPersonName("李华");
        Map<?, ?> task = (Map<?, ?>) call(insp.authDeliver(deliver));
        assertEquals("李华", task.get("personName"));
        assertEquals("10001,10002", task.get("checkPersonIds"));

        deliver.setCenterid("C404");
        assertEquals("巡检任务不存在", call(insp.authDeliver(deliver)));
    }
}
