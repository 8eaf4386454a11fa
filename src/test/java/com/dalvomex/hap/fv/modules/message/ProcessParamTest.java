/*
 * Checks the process-parameter alert screen while signed in as worker. The alerts the test server
 * returns show as formatted rows. A pull to refresh is then repeated against an empty answer, a
 * cleared login and an unreachable server, and each time the empty view remains. pullDown fakes a
 * downward drag on the refresh view, and emptyText reads the empty view's message. settle and
 * idleFor come from MainScreenTest.
 */
package com.dalvomex.hap.fv.modules.message;

import static com.dalvomex.hap.fv.main_new.MainScreenTest.idleFor;
import static com.dalvomex.hap.fv.main_new.MainScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.modules.message.ui.ProcessParamActivity;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Process-parameter alerts. */
@RunWith(RobolectricTestRunner.class)
public class ProcessParamTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Before
    public void setUp() {
        // Signing in stores the login info the screen's request needs. The intent it returns is
        // not used here.
        TestSupport.signIn("worker", "worker123");
    }

    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        // A down at y 10, moves to 200 and 400 and an up at 400 make a 390 pixel downward drag at
        // x 100. All four events share one timestamp.
        int[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 100, ys[i], 0));
        }
    }

    private static String emptyText(RecyclerView recycler) {
        idleFor(100);
        // With no data, the recycler's first child is the adapter's empty view, whose tv_text
        // holds the message. 100 ms of idling lets the layout run first.
        return ((TextView) recycler.getChildAt(0).findViewById(R.id.tv_text)).getText().toString();
    }

    @Test
    public void alertsAsRowsEmptyAndFailedAnswersShowTheEmptyView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // start is called with the application, so the intent is read from the application's
        // shadow, not from an activity's.
        ProcessParamActivity.start(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        ProcessParamActivity activity = Robolectric.buildActivity(ProcessParamActivity.class, started).setup().get();
        assertEquals("工艺参数", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) recycler.getAdapter();
        settle();
        assertEquals(Arrays.asList(
                "上限值: 85.5，当前值: 92.3\n属地单位:生产运行部\n作业位置:1号反应釜\n工艺位号: TI-1021\n工艺名称: 反应釜出口温度\n2024-05-12 08:30:00",
                "上限值: 12.5，当前值: 2.5\n属地单位:生产运行部\n作业位置:3号罐区\n工艺位号: LI-3007\n工艺名称: 储罐液位\n2024-05-12 08:32:00"),
                rows.getData());

        // the <fragment> tag gives the fragment's view (the SpringView) its own id
        View springView = activity.findViewById(R.id.processParamFragment);
        // An empty array answer clears the rows and shows the empty text, and no toast is added.
        server.data().put("process_params", new JsonArray());
        int toasts = ShadowToast.shownToastCount();
        pullDown(springView);
        settle();
        assertTrue(rows.getData().isEmpty());
        assertEquals("暂无数据", emptyText(recycler));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // With no login info the refresh shows the sign-in toast and keeps the empty view.
        AppData.getInstance().setLoginInfo(null);
        pullDown(springView);
        settle();
        assertEquals("未登录或登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无数据", emptyText(recycler));

        // Pointing AppData at port 1 on loopback makes the request fail, which gives the
        // load-failure toast.
        AppData.getInstance().init(app, "http://127.0.0.1:1/");
        pullDown(springView);
        settle();
        assertEquals("获取工艺参数失败", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无数据", emptyText(recycler));

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
