/*
 * Checks the workbench tab of the main screen, signed in as demo, along with the all-apps editor
 * and the task list it opens. setUp builds a visible main screen on a tall screen qualifier, so
 * more rows get laid out, and consumes the permission request that screen starts. Data comes from
 * the test server without blocking, so most assertions poll with TestSupport.waitFor.
 * finishAllTasks and direct edits of server.data() change what the next request returns. The
 * helpers read the app grid's names, the editor's sections with headers marked by #, and report
 * cells, and they fake vertical drags.
 */
package com.dalvomex.hap.fv.modules.work_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.mvp.BaseMVPFragment;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.fv.modules.work_new.business.WorkbenchPresenter;
import com.dalvomex.hap.fv.modules.work_new.entity.AppFunctionData;
import com.dalvomex.hap.fv.modules.work_new.ui.AllAppsActivity;
import com.dalvomex.hap.fv.modules.work_new.ui.TaskActivity;
import com.dalvomex.hap.fv.modules.work_new.ui.WorkUsualFuncGridRecyAdapter;
import com.dalvomex.hap.fv.modules.work_new.ui.WorkbenchFragment;
import com.github.dfqin.grantor.PermissionActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

/** The workbench tab, all apps and the task list, from signing in as demo through the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WorkbenchTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();
    /**
     * Built anew by setUp for each test; grid is that screen's usual-apps grid.
     */
    private MainNewActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() {
        // visible attaches the window, so the RecyclerViews measure and lay out rows, which row()
        // and the drags depend on.
        main = Robolectric.buildActivity(MainNewActivity.class, TestSupport.signIn("demo", "demo123")).setup().visible().get();
        // the main screen's beacon job first asks for the location permission its scan needs
        assertEquals(PermissionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The permission request was taken off the started-activity queue above, so later
        // getNextStartedActivity calls see only what each test triggers.
        grid = main.findViewById(R.id.recycler_item_recycler_work_grid_intro);
    }

    @Test
    public void usualAppsComeFromTheServerCappedThenFilteredThenFromMemory() throws Exception {
        // 15 supported of the server's 16, in the assets' order, cut to 14 (task centre goes), then permitted ones
        assertEquals("[巡检任务, 点检, 问题管理, 工艺参数, 设备管理, 全部]", apps(main));

        // The server now lists only the task centre for demo, and the presenter is then asked
        // directly.
        server.data().put("usual_menus", JsonParser.parseString("{\"demo\": [{\"uniquecode\": \"wtask_center\"}]}"));
        // The presenter is kept in BaseMVPFragment's private mPresenter field; the workbench
        // fragment is picked from the fragment manager's fragments.
        Field field = BaseMVPFragment.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        WorkbenchPresenter presenter = (WorkbenchPresenter) field.get(main.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof WorkbenchFragment).findFirst().get());
        List<List<AppFunctionData>> answers = new ArrayList<>();
        // The lambda returns Unit whichever way add goes, and answers collects each list
        // delivered. The list arrives before this call returns and holds five apps, the grid's
        // list without its trailing all-apps entry, not the server's new single entry.
        presenter.getUsualApps(apps -> answers.add(apps) ? Unit.INSTANCE : Unit.INSTANCE);
        assertEquals(5, answers.get(0).size());

        // A brand-new main screen shows the server's new list: the task centre plus the all-apps
        // entry.
        assertEquals("[任务中心, 全部]", apps(Robolectric.buildActivity(MainNewActivity.class).setup().visible().get()));
    }

    @Test
    public void appsOpenTheirPageOrTheEquipmentApp() {
        apps(main);
        // Position 0 is the patrol-task app, which opens a Weex page whose url carries the
        // URL-encoded module name.
        row(grid, 0).performClick();
        assertEquals(server.baseUrl() + "insp_m/weex/index.js?functionCode=INSP_CHECK_TASK_M&moduleName=%E5%B7%A1%E6%A3%80%E4%BB%BB%E5%8A%A1",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        // Position 4, equipment management, starts another app's login activity by class name.
        row(grid, 4).performClick();
        assertEquals("com.dalvomex.android.equipment.activity.LoginActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // checkActivities(true) makes Robolectric reject activities the package manager does not
        // know, so the same click now ends in the app-missing toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row(grid, 4).performClick();
        assertEquals("请先安装设备管理app", ShadowToast.getTextOfLatestToast());
        // Without login info the click stops with a different toast before trying to start
        // anything.
        AppData.getInstance().setLoginInfo(null);
        row(grid, 4).performClick();
        assertEquals("未获取到登录信息，无法调起设备app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void taskBarCountsPendingTasksAndReloadsOnRefreshAndReturn() {
        // Polls until the bar shows its count. The time line shows a pending task's date in
        // yy/MM/dd.
        TestSupport.waitFor(() -> text(main, R.id.infoTV).startsWith("您有"));
        assertEquals("您有12条待处理任务", text(main, R.id.infoTV));
        assertEquals("23/11/24", text(main, R.id.timeTV));
        assertEquals(View.VISIBLE, main.findViewById(R.id.redDotIV).getVisibility());

        // With every task done, the refresh gives the no-task text, a blank time and an invisible
        // dot.
        finishAllTasks();
        View refresh = main.findViewById(R.id.refreshLayout);
        pull(refresh, 300);
        TestSupport.waitFor(() -> text(main, R.id.infoTV).equals("暂无待处理任务"));
        assertEquals("", text(main, R.id.timeTV));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.redDotIV).getVisibility());
        // Right after the answer the layout is still pulled down, with a negative scroll, and one
        // second of looper time lets it spring back to 0.
        assertTrue(refresh.getScrollY() < 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, refresh.getScrollY());

        // Delivering a cancelled result for the opened task list reloads the bar. Task 1 is set
        // back to pending first, so the reload counts one task.
        ShadowActivity.IntentForResult task = openTasks();
        server.data().array("tasks").get(1).getAsJsonObject().addProperty("state", "pending");
        shadowOf(main).receiveResult(task.intent, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> text(main, R.id.infoTV).equals("您有1条待处理任务"));
        assertEquals("23/11/11", text(main, R.id.timeTV));
    }

    @Test
    public void reportsShowRowsOfThreeWithChildGridsAndCollapse() {
        // The report list is the refresh layout's second child: its row 1 is the inspection report
        // and row 2 the problem report.
        RecyclerView reports = (RecyclerView) ((ViewGroup) main.findViewById(R.id.refreshLayout)).getChildAt(1);
        RecyclerView inspRows = row(reports, 1).findViewById(R.id.recycler);
        TestSupport.waitFor(() -> inspRows.getAdapter().getItemCount() == 1);
        assertEquals("12 待处理 3 已完成 15 全部", cells(row(inspRows, 0)));

        View problemReport = row(reports, 2);
        assertEquals("问题统计", text(problemReport, R.id.nameTV));
        RecyclerView rows = problemReport.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        View first = row(rows, 0), second = row(rows, 1);
        assertEquals("9 问题票证 6 未整改 3 已整改", cells(first));
        assertEquals("2 已超期", text(second, R.id.count1TV) + " " + text(second, R.id.name1TV));
        // The second problem row holds one cell, so its first divider is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.line1).getVisibility());
        // five problem types padded to six, four shown until the arrow shows more
        RecyclerView children = first.findViewById(R.id.childRecycler);
        assertEquals(4, children.getAdapter().getItemCount());
        // Clicks on the arrow alternate the child grid between its two counts.
        first.findViewById(R.id.childArrowIV).performClick();
        assertEquals(6, children.getAdapter().getItemCount());
        first.findViewById(R.id.childArrowIV).performClick();
        assertEquals(4, children.getAdapter().getItemCount());

        first.findViewById(R.id.item_report2RL).performClick();
        // The second cell opens nothing, while the first opens the problem-ticket Weex page.
        assertNull(shadowOf(main).getNextStartedActivity());
        first.findViewById(R.id.item_report1RL).performClick();
        assertEquals(server.baseUrl() + "hse_m/weex/index.js?functionCode=HSE_WORK_TASK_PROBLEM_M&moduleName=%E9%97%AE%E9%A2%98%E7%A5%A8%E8%AF%81",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        problemReport.findViewById(R.id.reportFlexBtn).performClick();
        // The fold is not applied at once, so the button's label and the list's visibility are
        // polled, reading row 2 afresh each time.
        TestSupport.waitFor(() -> text(row(reports, 2), R.id.reportFlexBtn).equals("展开"));
        assertEquals(View.GONE, row(reports, 2).findViewById(R.id.recycler).getVisibility());
        row(reports, 2).findViewById(R.id.reportFlexBtn).performClick();
        TestSupport.waitFor(() -> text(row(reports, 2), R.id.reportFlexBtn).equals("收起")
                && row(reports, 2).findViewById(R.id.recycler).getVisibility() == View.VISIBLE);
    }

    @Test
    public void allAppsSectionsFollowGroupsAndEditingKeepsAtMost14() {
        // Fourteen identical placeholder entries fill the usual list to its cap before the editor
        // opens.
        String fourteen = "[" + "{\"uniqueCode\":\"x\",\"name\":\"x\"},".repeat(13) + "{\"uniqueCode\":\"x\",\"name\":\"x\"}]";
        AllAppsActivity all = Robolectric.buildActivity(AllAppsActivity.class,
                new Intent(main, AllAppsActivity.class).putExtra("usualFuncData", fourteen)).setup().visible().get();
        // permitted apps sorted by group (csc_patrol's is insp_m, the others' their module)
        assertEquals("[#设备管理, 设备管理, #安全环保, 问题管理, 工艺参数, #巡检点检, 巡检任务, 点检, #任务中心, 任务中心]", sections(all));

        // usual waits until hintTV exists, so the usual list is in place before edit mode is
        // switched on.
        usual(all);
        all.findViewById(R.id.editTV).performClick();
        assertEquals("完成", text(all, R.id.editTV));
        RecyclerView sections = all.findViewById(R.id.recycler);
        // The section adapter's positions run one ahead of its data, so position 2 is the first
        // app, equipment management. At the cap, adding it is refused with a toast; removing usual
        // row 0 frees a slot, and the same tap then brings the count back to 14.
        row(sections, 2).performClick();
        assertEquals("最多添加14个常用应用", ShadowToast.getTextOfLatestToast());
        row(usual(all), 0).performClick();
        assertEquals(13, usual(all).getAdapter().getItemCount());
        row(sections, 2).performClick();
        assertEquals(14, usual(all).getAdapter().getItemCount());
        // The added app has left its section, and an x entry shows at the end under a header with
        // an empty group.
        assertEquals("[#设备管理, #安全环保, 问题管理, 工艺参数, #巡检点检, 巡检任务, 点检, #任务中心, 任务中心, #, x]", sections(all));

        all.onBackPressed();
        assertEquals("是否保存修改", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Declining to save in the dialog finishes the editor with RESULT_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(all::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(all).getResultCode());
    }

    @Test
    public void savedUsualAppsReturnToTheWorkbenchAndAreReadNextTime() throws Exception {
        apps(main);
        // Position 5 is the trailing all-apps entry, which starts the editor for a result.
        row(grid, 5).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        AllAppsActivity all = Robolectric.buildActivity(AllAppsActivity.class, request.intent).setup().visible().get();
        // With the default five usual apps, the task centre is the only permitted app left to add.
        assertEquals("[#任务中心, 任务中心]", sections(all));

        usual(all);
        all.findViewById(R.id.editTV).performClick();
        // In edit mode, tapping a usual row removes it: position 3 and then position 2 take out
        // the two safety apps, which return to their section.
        row(usual(all), 3).performClick();
        row(usual(all), 2).performClick();
        assertEquals("[#任务中心, 任务中心, #安全环保, 问题管理, 工艺参数]", sections(all));
        // Position 2 maps to data item 1, the task centre, which is added to the usual list.
        row(all.findViewById(R.id.recycler), 2).performClick();
        all.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(all::isFinishing);

        // Saving writes the usual list to this file in the files dir, and the result intent
        // carries the same JSON text.
        String saved = new String(Files.readAllBytes(new File(main.getFilesDir(), "app-function-usual_8001_demo.json").toPath()));
        assertEquals(saved, shadowOf(all).getResultIntent().getStringExtra("usualFuncData"));
        // Handing the editor's result back to the main screen updates the grid to the saved list.
        shadowOf(main).receiveResult(request.intent, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        assertEquals("[巡检任务, 点检, 设备管理, 任务中心, 全部]", apps(main));
        // the saved file comes before the server
        assertEquals("[巡检任务, 点检, 设备管理, 任务中心, 全部]", apps(Robolectric.buildActivity(MainNewActivity.class).setup().visible().get()));
    }

    @Test
    public void taskListPagesRefreshesLoadsMoreAndOpensATask() {
        // The intent the workbench's task bar started opens the list, whose first page holds ten
        // tasks.
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, openTasks().intent).setup().visible();
        TaskActivity tasks = controller.get();
        View list = tasks.findViewById(R.id.refreshLayout);
        RecyclerView recycler = tasks.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> tasks.adapter.getData().size() == 10);
        View first = row(recycler, 0);
        assertEquals("5号风机保养", text(first, R.id.type));
        assertEquals("保养设备：5号引风机\n计划时间：2023-11-24 10:30", text(first, R.id.tasksMessage));

        // a failed page is asked for again; a task without card text shows an empty card
        JsonElement all = server.data().table("tasks");
        // An empty object for tasks makes the next load-more answer fail and show a toast.
        // ShadowToast.reset clears older toasts, so the poll sees only the new one.
        server.data().put("tasks", new JsonObject());
        ShadowToast.reset();
        pull(recycler, list, 1);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        server.data().put("tasks", all);
        // The restored tasks lose their task_card, so the next load more adds the remaining two
        // rows with empty card text.
        server.data().array("tasks").forEach(task -> task.getAsJsonObject().remove("task_card"));
        pull(recycler, list, 1);
        TestSupport.waitFor(() -> tasks.adapter.getData().size() == 12);
        recycler.scrollToPosition(11);
        assertEquals("", text(row(recycler, 11), R.id.tasksMessage));
        assertEquals("松开即可加载更多...", text(tasks, R.id.footTv));
        pull(recycler, list, 1);
        // A third load more finds nothing and keeps 12. A refresh (direction -1) goes back to the
        // first page of 10, and a load more reaches 12 again.
        TestSupport.waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, tasks.adapter.getData().size());
        pull(recycler, list, -1);
        TestSupport.waitFor(() -> tasks.adapter.getData().size() == 10);
        pull(recycler, list, 1);
        TestSupport.waitFor(() -> tasks.adapter.getData().size() == 12);

        recycler.scrollToPosition(0);
        row(recycler, 0).performClick();
        // Rows open Weex pages whose path depends on the task: row 0 a maintenance detail with
        // centre and data ids, row 2 a task detail with only the centre id.
        assertEquals(server.baseUrl() + "eq_m/weex/detail.js?functionCode=EQ_MAINT_M&centerid=c2015&dataid=3015",
                shadowOf(tasks).getNextStartedActivity().getStringExtra("url"));
        row(recycler, 2).performClick();
        assertEquals(server.baseUrl() + "wtask_m/weex/taskDetail.js?centerid=c2013", shadowOf(tasks).getNextStartedActivity().getStringExtra("url"));
        finishAllTasks();
        // Resuming reloads the list, and with every task done the adapter empties and shows its
        // empty view.
        controller.pause().resume();
        TestSupport.waitFor(() -> tasks.adapter.getData().isEmpty());
        View empty = ((ViewGroup) row(recycler, 0)).getChildAt(0);
        assertEquals("暂无任务", ((TextView) ((ViewGroup) empty).getChildAt(0)).getText().toString());
    }

    /**
     * The task bar is the grandparent of iconIV. It starts the list for a result, whose return
     * reloads the workbench's task bar.
     */
    private ShadowActivity.IntentForResult openTasks() {
        ((View) main.findViewById(R.id.iconIV).getParent().getParent()).performClick();
        ShadowActivity.IntentForResult task = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TaskActivity.class.getName(), task.intent.getComponent().getClassName());
        return task;
    }

    private void finishAllTasks() {
        for (JsonElement task : server.data().array("tasks")) {
            task.getAsJsonObject().addProperty("state", "done");
        }
    }

    private static String apps(Activity main) {
        RecyclerView grid = main.findViewById(R.id.recycler_item_recycler_work_grid_intro);
        WorkUsualFuncGridRecyAdapter adapter = (WorkUsualFuncGridRecyAdapter) grid.getAdapter();
        // Waits until the grid holds more than one entry, so a grid with only its trailing entry
        // is never read.
        TestSupport.waitFor(() -> adapter.getData().size() > 1);
        return adapter.getData().stream().map(AppFunctionData::getName).collect(Collectors.toList()).toString();
    }

    private static RecyclerView usual(AllAppsActivity all) {
        TestSupport.waitFor(() -> all.findViewById(R.id.hintTV) != null);
        // hintTV's parent holds the usual-apps RecyclerView, which uses the same id as the section
        // list and is reached through that parent.
        return ((View) all.findViewById(R.id.hintTV).getParent()).findViewById(R.id.recycler);
    }

    private static String sections(AllAppsActivity all) {
        // Header items become # plus the group name and other items their app name, so one string
        // shows both order and grouping.
        return ((AllAppsActivity.SectionGridAdapter) ((RecyclerView) all.findViewById(R.id.recycler)).getAdapter()).getData()
                .stream().map(s -> s.isHeader ? "#" + s.header : s.t.getName()).collect(Collectors.toList()).toString();
    }

    private static String cells(View row) {
        return text(row, R.id.count1TV) + " " + text(row, R.id.name1TV) + " " + text(row, R.id.count2TV) + " "
                + text(row, R.id.name2TV) + " " + text(row, R.id.count3TV) + " " + text(row, R.id.name3TV);
    }

    /** Load more (direction 1) or refresh (-1). */
    private static void pull(RecyclerView recycler, View list, int direction) {
        // Scrolls to the end in the pull direction and waits until the list can scroll no further
        // that way, so the drag starts from the list's edge.
        recycler.scrollToPosition(direction > 0 ? recycler.getAdapter().getItemCount() - 1 : 0);
        TestSupport.waitFor(() -> !recycler.canScrollVertically(direction));
        // Load more drags up 300 pixels and refresh drags down 300.
        pull(list, -300 * direction);
    }

    private static void pull(View view, int dy) {
        long now = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // The down is at y 100 and both moves and the up are at 100 plus dy, all at x 50 with
            // one timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 50, 100 + (i == 0 ? 0 : dy), 0));
        }
    }

    private static View row(RecyclerView recycler, int position) {
        // Polls until the position has a bound view holder, since findViewHolderForAdapterPosition
        // returns null before layout.
        TestSupport.waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        // Looks the id up from the window's decor view, so views outside the content frame are
        // also found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
