package com.dalvomex.hap.fv.modules.work_new;

import static com.dalvomex.hap.fv.modules.work_new.WorkSupport.row;
import static com.dalvomex.hap.fv.modules.work_new.WorkSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.fv.modules.work_new.ui.TaskActivity;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        AppData.getInstance().setLoginInfo(null);
        server.stop();
    }

    @Test
    public void pagesRefreshLoadMoreAndOpenATask() {
        MainNewActivity main = WorkSupport.signIn("demo", "demo123");
        ((View) main.findViewById(R.id.iconIV).getParent().getParent()).performClick();
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().visible();
        TaskActivity tasks = controller.get();
        View list = tasks.findViewById(R.id.refreshLayout);
        RecyclerView recycler = tasks.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> tasks.adapter.getData().size() == 10);
        View first = row(recycler, 0);
        assertEquals("|保养|", text(first, R.id.typeTV));
        assertEquals("5号风机保养", text(first, R.id.type));
        assertEquals("保养设备：5号引风机\n计划时间：2023-11-24 10:30", text(first, R.id.tasksMessage));

        pull(recycler, list, 1);
        TestSupport.waitFor(() -> tasks.adapter.getData().size() == 12);
        assertEquals("松开即可加载更多...", text(tasks, R.id.footTv));
        pull(recycler, list, 1);
        TestSupport.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, tasks.adapter.getData().size());
        pull(recycler, list, -1);
        TestSupport.waitFor(() -> tasks.adapter.getData().size() == 10);
        pull(recycler, list, 1);
        TestSupport.waitFor(() -> tasks.adapter.getData().size() == 12);

        recycler.scrollToPosition(0);
        row(recycler, 0).performClick();
        assertEquals(server.baseUrl() + "eq_m/weex/detail.js?functionCode=EQ_MAINT_M&centerid=c2015&dataid=3015",
                shadowOf(tasks).getNextStartedActivity().getStringExtra("url"));
        for (JsonElement task : server.data().array("tasks")) {
            task.getAsJsonObject().addProperty("state", "done");
        }
        controller.pause().resume();
        TestSupport.waitFor(() -> tasks.adapter.getData().isEmpty());
        View empty = ((ViewGroup) row(recycler, 0)).getChildAt(0);
        assertEquals("暂无任务", ((TextView) ((ViewGroup) empty).getChildAt(0)).getText().toString());
    }

    /** Scrolls to the end (direction 1) or the top (-1) and pulls on: load more or refresh. */
    private static void pull(RecyclerView recycler, View list, int direction) {
        recycler.scrollToPosition(direction > 0 ? recycler.getAdapter().getItemCount() - 1 : 0);
        TestSupport.waitFor(() -> !recycler.canScrollVertically(direction));
        WorkSupport.pull(list, -300 * direction);
    }
}
