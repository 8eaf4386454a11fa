package com.dalvomex.hap.fv.modules.work_new;

import static com.dalvomex.hap.fv.modules.work_new.WorkSupport.row;
import static com.dalvomex.hap.fv.modules.work_new.WorkSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.fv.modules.work_new.entity.SectionData;
import com.dalvomex.hap.fv.modules.work_new.ui.AllAppsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AllAppsTest {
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

    private static AllAppsActivity open(Intent intent) {
        return Robolectric.buildActivity(AllAppsActivity.class, intent).setup().visible().get();
    }

    private static RecyclerView usual(AllAppsActivity all) {
        TestSupport.waitFor(() -> all.findViewById(R.id.hintTV) != null);
        return ((View) all.findViewById(R.id.hintTV).getParent()).findViewById(R.id.recycler);
    }

    /** The sections' rows: "#" before a section's name. */
    private static String sections(AllAppsActivity all) {
        return ((AllAppsActivity.SectionGridAdapter) ((RecyclerView) all.findViewById(R.id.recycler)).getAdapter()).getData()
                .stream().map(s -> s.isHeader ? "#" + s.header : s.t.getName()).collect(Collectors.toList()).toString();
    }

    @Test
    public void sectionsFollowGroupsAndEditingKeepsAtMost14() {
        String fourteen = "[" + "{\"uniqueCode\":\"x\",\"name\":\"x\"},".repeat(13) + "{\"uniqueCode\":\"x\",\"name\":\"x\"}]";
        AllAppsActivity all = open(new Intent(main, AllAppsActivity.class).putExtra("usualFuncData", fourteen));
        // the login's apps sorted by group (csc_patrol is grouped with insp_m, the others by module), one name each
        assertEquals("[#设备管理, 设备管理, #安全环保, 问题管理, 工艺参数, #巡检点检, 巡检任务, 点检, #任务中心, 任务中心]", sections(all));

        usual(all);
        all.findViewById(R.id.editTV).performClick();
        assertEquals("完成", text(all, R.id.editTV));
        RecyclerView sections = all.findViewById(R.id.recycler);
        row(sections, 2).performClick();
        assertEquals("最多添加14个常用应用", ShadowToast.getTextOfLatestToast());
        row(usual(all), 0).performClick();
        assertEquals(13, usual(all).getAdapter().getItemCount());
        row(sections, 2).performClick();
        assertEquals(14, usual(all).getAdapter().getItemCount());
        assertEquals("[#设备管理, #安全环保, 问题管理, 工艺参数, #巡检点检, 巡检任务, 点检, #任务中心, 任务中心, #, x]", sections(all));

        all.onBackPressed();
        assertEquals("是否保存修改", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(all::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(all).getResultCode());
    }

    @Test
    public void savedUsualAppsReturnToTheWorkbenchAndAreReadNextTime() throws Exception {
        WorkbenchTest.apps(main);
        RecyclerView grid = main.findViewById(R.id.recycler_item_recycler_work_grid_intro);
        row(grid, 5).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        AllAppsActivity all = open(request.intent);
        assertEquals("[#任务中心, 任务中心]", sections(all));

        usual(all);
        all.findViewById(R.id.editTV).performClick();
        row(usual(all), 3).performClick();
        row(usual(all), 2).performClick();
        assertEquals("[#任务中心, 任务中心, #安全环保, 问题管理, 工艺参数]", sections(all));
        row(all.findViewById(R.id.recycler), 2).performClick();
        all.onBackPressed();
        Button save = ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        assertEquals("保存", save.getText().toString());
        save.performClick();
        TestSupport.waitFor(all::isFinishing);

        String saved = new String(Files.readAllBytes(new File(main.getFilesDir(), "app-function-usual_8001_demo.json").toPath()));
        assertEquals(saved, shadowOf(all).getResultIntent().getStringExtra("usualFuncData"));
        shadowOf(main).receiveResult(request.intent, shadowOf(all).getResultCode(), shadowOf(all).getResultIntent());
        assertEquals("[巡检任务, 点检, 设备管理, 任务中心, 全部]", WorkbenchTest.apps(main));
        // the saved file comes before the server
        MainNewActivity again = Robolectric.buildActivity(MainNewActivity.class).setup().visible().get();
        assertEquals("[巡检任务, 点检, 设备管理, 任务中心, 全部]", WorkbenchTest.apps(again));
    }
}
