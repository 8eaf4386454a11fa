/*
 * Checks the main screen reached after signing in: its tabs and header texts, the drawer and the
 * notice button, the unread dot and the double back press. The public static helpers are shared
 * with the other test classes. signIn builds the main screen from the launcher's intent. settle
 * waits for NetKit's HTTP calls and their callbacks. settleDrawer draws the window so the drawer's
 * slide can end. Each helper ends by idling the paused main looper, so work posted there has run
 * before the caller checks any view.
 */
package com.dalvomex.hap.fv.main_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTabHost;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.fv.modules.message.ui.NoticeActivity;
import com.dalvomex.hap.fv.modules.message.ui.ProcessParamFragment;
import com.dalvomex.hap.fv.modules.work_new.ui.WorkbenchFragment;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.OkHttpClient;

/** The main screen after signing in through the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** Signs in through the launcher and opens the main screen it starts. */
    public static ActivityController<MainNewActivity> signIn(String user, String password) {
        // TestSupport.signIn returns the intent the launcher starts. setup runs create, start and
        // resume on it, and idling for zero time then runs what those steps posted.
        ActivityController<MainNewActivity> main = Robolectric.buildActivity(MainNewActivity.class,
                TestSupport.signIn(user, password)).setup();
        idleFor(0);
        return main;
    }

    /** Waits until NetKit has no call in flight and the answers have reached their callbacks. */
    public static void settle() throws Exception {
        // NetKit keeps its OkHttpClient in a private field named client, read here by reflection
        // to reach the dispatcher. If that field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field client = NetKit.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher dispatcher = ((OkHttpClient) client.get(NetKit.getInstance())).dispatcher();
        // A call can end on its OkHttp thread before its callback has run on the main thread, so
        // the looper is idled once the running count reaches 0.
        TestSupport.waitFor(() -> dispatcher.runningCallsCount() == 0);
        idleFor(0);
    }

    /** Lets the drawer's slide finish: it moves as the screen is drawn. */
    public static void settleDrawer(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // An off-screen bitmap the size of the decor view gives draw a target. createBitmap throws
        // if the decor view has a zero width or height, so the activity must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Two rounds, each one second of looper time followed by a draw, carry the draw-driven
        // slide to its end.
        for (int i = 0; i < 2; i++) {
            idleFor(1000);
            decor.draw(canvas);
        }
        idleFor(0);
    }

    public static void idleFor(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then. With
        // zero it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tabsInOrderAndCurrentStatusOneOpensTheSecond() {
        MainNewActivity main = signIn("demo", "demo123").get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // The demo account sees two tabs and starts on the first, the workbench.
        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("工作台", tabText(tabs, 0));
        assertEquals("工艺参数", tabText(tabs, 1));
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof WorkbenchFragment);
        assertEquals("演示企业", ((TextView) main.findViewById(R.id.titleNameTV)).getText().toString());
        assertEquals("张明", ((TextView) main.findViewById(R.id.cu_nickTV)).getText().toString());

        // Signing in as worker in the same test gives a fresh main screen. It opens on the second
        // tab, the process-parameter fragment, and shows that user's nickname.
        main = signIn("worker", "worker123").get();
        tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof ProcessParamFragment);
        assertEquals("小李", ((TextView) main.findViewById(R.id.cu_nickTV)).getText().toString());
    }

    private static String tabText(FragmentTabHost tabs, int index) {
        return ((TextView) tabs.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tabhostItemTxt)).getText().toString();
    }

    @Test
    public void nicknameOpensTheDrawerAndMessageButtonTheNotices() {
        MainNewActivity main = signIn("demo", "demo123").get();
        main.findViewById(R.id.cu_nickLayout).performClick();
        settleDrawer(main);
        // The drawer is settled first, because isDrawerOpen only reports true once the opening
        // slide has ended.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));

        main.findViewById(R.id.messageBtn).performClick();
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, notices).setup().get();
        assertEquals("消息通知", ((TextView) notice.findViewById(R.id.base_title)).getText().toString());
    }

    @Test
    public void unreadDotFollowsTheServerOnEachResume() throws Exception {
        ActivityController<MainNewActivity> controller = signIn("demo", "demo123");
        View dot = controller.get().findViewById(R.id.messageDotIV);
        // The unread check made on resume is an HTTP call, so settle comes before reading the dot.
        // With the default server data the dot is visible.
        settle();
        assertEquals(View.VISIBLE, dot.getVisibility());

        server.data().put("notices", JsonParser.parseString("{}"));
        controller.pause().resume();
        settle();
        assertEquals("null leaves the dot as it is", View.VISIBLE, dot.getVisibility());

        // An empty list under key 8001 hides the dot.
        server.data().put("notices", JsonParser.parseString("{\"8001\": []}"));
        controller.pause().resume();
        settle();
        assertEquals(View.GONE, dot.getVisibility());

        server.data().put("notices", JsonParser.parseString("{\"8001\": [{\"readers\": []}]}"));
        // Pointing AppData at port 1 on loopback makes the next unread check fail, and after that
        // failure the dot stays hidden.
        AppData.getInstance().init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/");
        controller.pause().resume();
        settle();
        assertEquals("a failed check shows nothing", View.GONE, dot.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainNewActivity main = signIn("demo", "demo123").get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        int toasts = ShadowToast.shownToastCount();
        // The first press only shows the exit hint toast.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A real 2.1 second sleep puts the next press outside the two-second window, so it counts
        // as a new first press: one more toast and no finish.
        Thread.sleep(2100);
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        // A press straight after falls inside the window, so no toast is added and the activity
        // finishes.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }
}
