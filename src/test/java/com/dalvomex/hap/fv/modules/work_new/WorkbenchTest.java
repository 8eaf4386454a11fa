package com.dalvomex.hap.fv.modules.work_new;

import static com.dalvomex.hap.fv.modules.work_new.WorkSupport.row;
import static com.dalvomex.hap.fv.modules.work_new.WorkSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.fv.base.mvp.BaseMVPFragment;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.fv.modules.work_new.business.WorkbenchPresenter;
import com.dalvomex.hap.fv.modules.work_new.entity.AppFunctionData;
import com.dalvomex.hap.fv.modules.work_new.ui.TaskActivity;
import com.dalvomex.hap.fv.modules.work_new.ui.WorkUsualFuncGridRecyAdapter;
import com.dalvomex.hap.fv.modules.work_new.ui.WorkbenchFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.liaoinstan.springview.widget.SpringView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WorkbenchTest {
    private StubServer server;
    private MainNewActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        main = WorkSupport.signIn("demo", "demo123");
    }

    @After
    public void tearDown() {
        AppData.getInstance().setLoginInfo(null);
        server.stop();
    }

    static String apps(Activity main) {
        RecyclerView grid = main.findViewById(R.id.recycler_item_recycler_work_grid_intro);
        List<AppFunctionData> apps = ((WorkUsualFuncGridRecyAdapter) grid.getAdapter()).getData();
        TestSupport.waitFor(() -> apps.size() > 1);
        return apps.stream().map(AppFunctionData::getName).collect(Collectors.toList()).toString();
    }

    @Test
    public void usualAppsComeFromTheServerCappedThenFilteredThenFromMemory() throws Exception {
        // the server's 16 menus: its 15 supported apps in the assets' order, cut to 14 (task centre goes), then
        // to the login's menus; "全部" last
        assertEquals("[巡检任务, 点检, 问题管理, 工艺参数, 设备管理, 全部]", apps(main));

        server.data().put("usual_menus", JsonParser.parseString("{\"demo\": [{\"uniquecode\": \"wtask_center\"}]}"));
        Field field = BaseMVPFragment.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        WorkbenchPresenter presenter = (WorkbenchPresenter) field.get(main.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof WorkbenchFragment).findFirst().get());
        List<List<AppFunctionData>> answers = new ArrayList<>();
        presenter.getUsualApps(apps -> answers.add(apps) ? Unit.INSTANCE : Unit.INSTANCE);
        assertEquals(5, answers.get(0).size());

        MainNewActivity again = Robolectric.buildActivity(MainNewActivity.class).setup().visible().get();
        assertEquals("[任务中心, 全部]", apps(again));
    }

    @Test
    public void appsOpenTheirPageOrTheEquipmentApp() {
        apps(main);
        RecyclerView grid = main.findViewById(R.id.recycler_item_recycler_work_grid_intro);
        row(grid, 0).performClick();
        android.content.Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(HapWXPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "insp_m/weex/index.js?functionCode=INSP_CHECK_TASK_M&moduleName=%E5%B7%A1%E6%A3%80%E4%BB%BB%E5%8A%A1",
                page.getStringExtra("url"));

        row(grid, 4).performClick();
        assertEquals("com.dalvomex.android.equipment.activity.LoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(grid, 4).performClick();
        assertEquals("请先安装设备管理app", ShadowToast.getTextOfLatestToast());
        AppData.getInstance().setLoginInfo(null);
        row(grid, 4).performClick();
        assertEquals("未获取到登录信息，无法调起设备app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskBarCountsPendingTasksAndReloadsOnRefreshAndReturn() {
        TestSupport.waitFor(() -> text(main, R.id.infoTV).startsWith("您有"));
        assertEquals("您有12条待处理任务", text(main, R.id.infoTV));
        assertEquals("23/11/24", text(main, R.id.timeTV));
        assertEquals(View.VISIBLE, main.findViewById(R.id.redDotIV).getVisibility());

        for (JsonElement task : server.data().array("tasks")) {
            task.getAsJsonObject().addProperty("state", "done");
        }
        SpringView refresh = main.findViewById(R.id.refreshLayout);
        WorkSupport.pull(refresh, 300);
        TestSupport.waitFor(() -> text(main, R.id.infoTV).equals("暂无待处理任务"));
        assertEquals("", text(main, R.id.timeTV));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.redDotIV).getVisibility());
        assertTrue(refresh.getScrollY() < 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, refresh.getScrollY());

        ((View) main.findViewById(R.id.iconIV).getParent().getParent()).performClick();
        ShadowActivity.IntentForResult task = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TaskActivity.class.getName(), task.intent.getComponent().getClassName());
        server.data().array("tasks").get(1).getAsJsonObject().addProperty("state", "pending");
        shadowOf(main).receiveResult(task.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> text(main, R.id.infoTV).equals("您有1条待处理任务"));
        assertEquals("23/11/11", text(main, R.id.timeTV));
    }

    @Test
    public void reportsShowRowsOfThreeWithChildGridsAndCollapse() {
        RecyclerView reports = (RecyclerView) ((ViewGroup) main.findViewById(R.id.refreshLayout)).getChildAt(1);
        RecyclerView inspRows = row(reports, 1).findViewById(R.id.recycler);
        TestSupport.waitFor(() -> inspRows.getAdapter().getItemCount() == 1);
        View insp = row(inspRows, 0);
        assertEquals("12 待处理 3 已完成 15 全部", cells(insp));
        // three task categories padded to four children, all shown
        assertEquals(4, ((RecyclerView) insp.findViewById(R.id.childRecycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, insp.findViewById(R.id.childArrowIV).getVisibility());

        View problemReport = row(reports, 2);
        assertEquals("问题统计", text(problemReport, R.id.nameTV));
        RecyclerView rows = problemReport.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        View first = row(rows, 0), second = row(rows, 1);
        assertEquals("9 问题票证 6 未整改 3 已整改", cells(first));
        assertEquals("2 已超期", text(second, R.id.count1TV) + " " + text(second, R.id.name1TV));
        assertEquals(View.GONE, second.findViewById(R.id.line1).getVisibility());
        // five problem types padded to six, four shown until the arrow shows more
        RecyclerView children = first.findViewById(R.id.childRecycler);
        assertEquals(4, children.getAdapter().getItemCount());
        first.findViewById(R.id.childArrowIV).performClick();
        assertEquals(6, children.getAdapter().getItemCount());
        first.findViewById(R.id.childArrowIV).performClick();
        assertEquals(4, children.getAdapter().getItemCount());

        first.findViewById(R.id.item_report2RL).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        first.findViewById(R.id.item_report1RL).performClick();
        assertEquals(server.baseUrl() + "hse_m/weex/index.js?functionCode=HSE_WORK_TASK_PROBLEM_M&moduleName=%E9%97%AE%E9%A2%98%E7%A5%A8%E8%AF%81",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        problemReport.findViewById(R.id.reportFlexBtn).performClick();
        TestSupport.waitFor(() -> text(row(reports, 2), R.id.reportFlexBtn).equals("展开"));
        assertEquals(View.GONE, row(reports, 2).findViewById(R.id.recycler).getVisibility());
        row(reports, 2).findViewById(R.id.reportFlexBtn).performClick();
        TestSupport.waitFor(() -> text(row(reports, 2), R.id.reportFlexBtn).equals("收起")
                && row(reports, 2).findViewById(R.id.recycler).getVisibility() == View.VISIBLE);
    }

    private static String cells(View row) {
        return text(row, R.id.count1TV) + " " + text(row, R.id.name1TV) + " " + text(row, R.id.count2TV) + " "
                + text(row, R.id.name2TV) + " " + text(row, R.id.count3TV) + " " + text(row, R.id.name3TV);
    }
}
