/*
 * Runs each module or component named in the class comment through the Weex instance of a freshly
 * opened host page. openPage builds host before every test, and reply is shared by all calls in
 * one test and read through last(). Started activities are taken from host's shadow queue, toasts
 * from ShadowToast and popups from the application's shadow; officeview's files are written into
 * host's files folder.
 */
package com.dalvomex.hap.plugin.weex;

import static com.dalvomex.hap.plugin.weex.WeexPage.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.plugin.Calls;
import com.dalvomex.hap.plugin.weex.uiKit.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** app_opener, page_data, listAlertPop, timeTool and officeview, called by name on a page of the app's host. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {
    private HapWXPageActivity host;
    private WXSDKInstance page;
    private final Calls<Object> reply = new Calls<>();

    @Before
    public void openPage() {
        host = WeexPage.open().get();
        page = host.getWXSDKInstance();
    }

    @Test
    public void appOpenerStartsByPackageClassOrActionAndToastsWhatIsMissing() {
        // type 1 starts a package's launch activity, here the host app itself, whose launcher is
        // LoginActivity, and adds FLAG_ACTIVITY_NEW_TASK.
        page.callModuleMethod("app_opener", "openApp", map("type", 1, "packageName", host.getPackageName()));
        Intent launch = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Until checkActivities(true), Robolectric records any started intent whether or not an
        // activity matches, so com.demo need not exist for type 2 and type 3.
        page.callModuleMethod("app_opener", "openApp", map("type", 2, "packageName", "com.demo", "className", "com.demo.Main"));
        assertEquals(new ComponentName("com.demo", "com.demo.Main"), shadowOf(host).getNextStartedActivity().getComponent());
        page.callModuleMethod("app_opener", "openApp", map("type", 3, "action", "android.settings.SETTINGS"));
        assertEquals("android.settings.SETTINGS", shadowOf(host).getNextStartedActivity().getAction());

        // Each failing case must toast its message and start nothing.
        openAppToasts("没有找到包名是com.none的app", map("type", 1, "packageName", "com.none"));
        openAppToasts("请传入type", map());
        openAppToasts("请传入packageName", map("type", 1));
        openAppToasts("请传入packageName", map("type", 2, "className", "com.demo.Main"));
        openAppToasts("请传入className", map("type", 2, "packageName", "com.demo"));
        openAppToasts("请传入action", map("type", 3));
        // nothing installed answers: a toast, no crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checking on, an explicit class or an action that nothing installed handles ends in
        // a toast instead of a start.
        openAppToasts("没有找到com.none.Main", map("type", 2, "packageName", "com.none", "className", "com.none.Main"));
        openAppToasts("没有找到能处理com.none.OPEN的app", map("type", 3, "action", "com.none.OPEN"));
    }

    /**
     * getNextStartedActivity takes from the queue, so null proves this call started nothing; the
     * three starts above were already taken by their asserts.
     */
    private void openAppToasts(String toast, Map<String, Object> params) {
        page.callModuleMethod("app_opener", "openApp", params);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void pageDataReadsAssetsAndFallsBackToTheParentProperties() {
        // Here the callback comes before the file arguments, unlike the other modules.
        page.callModuleMethod("page_data", "getPageData", reply);
        assertEquals("HAP", ((JSONObject) reply.last()).getString("appName"));
        page.callModuleMethod("page_data", "getJsonData", reply, "page-data.json");
        assertEquals(20, ((JSONObject) reply.last()).getIntValue("pageSize"));

        page.callModuleMethod("page_data", "getProperty", reply, "page-data.properties", "app_title");
        assertEquals("HAP 现场", reply.last());
        // Properties come back as strings, so page_size is "20" while the JSON's pageSize is the
        // number 20.
        page.callModuleMethod("page_data", "getProperty", reply, "page-data.properties", "page_size");
        assertEquals("20", reply.last());
    }

    @Test
    public void listAlertPopShowsTitleAndMessagesAndAnswersWithTheButton() {
        // The answer's data must equal the options passed in.
        HashMap<String, Object> options = new HashMap<>(map("title", "确认删除", "message", Arrays.asList("任务 A", "任务 B")));
        page.callModuleMethod("listAlertPop", "show", options, reply);
        // The popup is found through the application's shadow, which keeps the latest shown
        // PopupWindow.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        View content = pop.getContentView();
        assertEquals("确认删除", ((TextView) content.findViewById(R.id.tvAlert)).getText().toString());
        ListView list = content.findViewById(R.id.lv);
        assertEquals(2, list.getAdapter().getCount());
        // The second row is built straight from the adapter to read its message text.
        assertEquals("任务 B", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvMessage)).getText().toString());

        // The ensure button closes the popup and answers action 1 with the options as data.
        content.findViewById(R.id.btEnsure).performClick();
        assertFalse(pop.isShowing());
        assertEquals(map("action", 1, "data", options), reply.last());

        page.callModuleMethod("listAlertPop", "show", options, reply);
        // The click goes through the view kept from the first show; cancel answers action 0 with
        // the same data.
        content.findViewById(R.id.btCancle).performClick();
        assertEquals(map("action", 0, "data", options), reply.last());
    }

    @Test
    public void timeToolGivesTheServerTimeAndParsesAndFormatsTimes() {
        page.callModuleMethod("timeTool", "getServiceTime", null, reply);
        // With null options the time comes as epoch milliseconds, within 2 000 ms of the test's
        // clock; isFormat gives yyyy-MM-dd HH:mm:ss, and pattern replaces that format.
        assertEquals(System.currentTimeMillis(), (Long) ((Map<?, ?>) reply.last()).get("data"), 2000);
        page.callModuleMethod("timeTool", "getServiceTime", map("isFormat", true), reply);
        assertTrue(((Map<?, ?>) reply.last()).get("data").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        page.callModuleMethod("timeTool", "getServiceTime", map("isFormat", true, "pattern", "HH:mm"), reply);
        assertTrue(((Map<?, ?>) reply.last()).get("data").toString().matches("\\d\\d:\\d\\d"));

        page.callModuleMethod("timeTool", "parseTime", "2024-03-05 08:30:00", reply);
        long time = (Long) reply.last();
        // Formatting the parsed value must give the same string back, so parse and format share
        // pattern and time zone.
        page.callModuleMethod("timeTool", "formatTime", time, reply);
        assertEquals("2024-03-05 08:30:00", reply.last());
        page.callModuleMethod("timeTool", "parseTimeArray", Arrays.asList("2024-03-05 08:30:00", "2024-03-05"), reply);
        // A date-only entry parses to midnight, 510 minutes (8 h 30 min) before the first entry,
        // so its value is time - 30 600 000 ms.
        assertEquals(Arrays.asList(time, time - 510 * 60_000L), reply.last());
    }

    @Test
    public void officeViewShowsALocalFileAndMakesOrReportsTheViewersTempFolder() throws Exception {
        WXDomObject dom = new WXDomObject("doc");
        Calls<Object> errors = new Calls<>();
        // The error listener is added to the dom before the component is built from it.
        dom.addEvent("error", errors);
        WXComponent<?> office = page.createComponent("officeview", dom);
        TextView document = (TextView) ((ViewGroup) ((ViewGroup) office.getHostView()).getChildAt(0)).getChildAt(0);

        // no external storage yet, so the viewer's temp folder can't be made
        File temp = new File(Environment.getExternalStorageDirectory(), "TbsReaderTemp");
        // delete returns true only for an existing, empty folder, so the assert also shows the
        // storage root held nothing.
        assertTrue(temp.getParentFile().delete());
        String steps = write("巡检说明.txt", "第一步：关闭阀门");
        page.callComponentMethod("doc", "show", steps);
        // A text file shows its name, a blank line, then its content; the temp folder failure is
        // reported once on the error event, with an empty type.
        assertEquals("巡检说明.txt\n\n第一步：关闭阀门", document.getText().toString());
        assertEquals(map("type", "", "errorMsg", "创建" + temp + "失败！！！！！"), errors.last());

        assertTrue(temp.getParentFile().mkdir());
        // Setting src also shows the file; a docx shows only its name, and with the parent folder
        // back the viewer creates TbsReaderTemp.
        page.setComponentProp("doc", "src", write("report.docx", "PK"));
        assertEquals("report.docx", document.getText().toString());
        assertTrue(temp.isDirectory());
        // errors still holds only the first report, so the second show raised no error.
        assertEquals(1, errors.size());
        // show after src replaces the shown document.
        page.callComponentMethod("doc", "show", steps);
        assertEquals("巡检说明.txt\n\n第一步：关闭阀门", document.getText().toString());
    }

    private String write(String name, String text) throws Exception {
        // Written as UTF-8 into host's files folder; the returned path is what show and src take.
        File file = new File(host.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }
}
