/*
 * Checks the drawer's mine page: the order of its rows, with and without the private-service
 * flavour, the screens its header and rows start, and a few plain screens. Row names are read from
 * the mine fragment's adapter. tap clicks a view holder by adapter position: position 0 is the
 * header, and a row name maps to its data index plus one. The expected lists include the
 * face-capture row only when its plug-in class can be loaded.
 */
package com.dalvomex.hap.fv.modules.mine;

import static com.dalvomex.hap.fv.main_new.MainScreenTest.idleFor;
import static com.dalvomex.hap.fv.main_new.MainScreenTest.settleDrawer;
import static com.dalvomex.hap.fv.main_new.MainScreenTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.HapWXPageActivity;
import com.dalvomex.hap.fv.base.WebActivity;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.fv.modules.mine.business.MineFragmentItemData;
import com.dalvomex.hap.fv.modules.mine.ui.ContactUsActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineDataActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineEnterPriseActivity;
import com.dalvomex.hap.fv.modules.mine.ui.MineSecurityActivity;
import com.dalvomex.hap.fv.modules.mine.ui.SettingActivity;
import com.dalvomex.hap.fv.modules.work.ui.FolderActivity;
import com.dalvomex.hap.fv.modules.work_new.ui.TestActivity;
import com.dalvomex.hap.fv.netkit.FlavorConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawer's "mine" page and the screens its header and rows open. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    /** The private-service flavour. */
    @Implements(value = FlavorConfig.class, isInAndroidSdk = false)
    public static class PrivateService {
        @Implementation
        public static boolean privateService() {
            return true;
        }
    }

    private static RecyclerView rows(MainNewActivity main) {
        // The mine fragment's root view is itself the RecyclerView, so requireView is cast
        // directly.
        return (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.mineNewFragment).requireView();
    }

    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (Object item : ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData()) {
            // Each data item is a MineFragmentItemData. The header is not part of getData, which
            // is why tap adds one to the index.
            names.add(((MineFragmentItemData) item).getItemName());
        }
        return names;
    }

    /** The face row shows only when the face plug-in is in the build. */
    private static List<String> expected(String... names) {
        List<String> rows = new ArrayList<>(Arrays.asList(names));
        try {
            // Loading the plug-in's register class by name tests for the plug-in without a
            // compile-time dependency. When it is found, the face row goes in at index 1, after
            // the signature row.
            Class.forName("com.dalvomex.hap.plugin.weex.arcfaceview.WXArcFaceViewComponentRegister");
            rows.add(1, "我的人脸采集");
        } catch (ClassNotFoundException e) {
            // no face plug-in
        }
        return rows;
    }

    @Test
    public void rowsInOrder() {
        assertEquals(expected("我的签名", "账号安全", "我的企业", "硬件设备", "产品服务", "申请试用", "联系客服", "帮助中心", "设置"),
                names(rows(signIn("demo", "demo123").get())));
    }

    @Test
    @Config(shadows = PrivateService.class)
    public void privateServiceFlavourHasNoWebRows() {
        // The flavour drops the rows that open web pages, leaving four rows, or five with the face
        // row.
        assertEquals(expected("我的签名", "账号安全", "我的企业", "设置"), names(rows(signIn("demo", "demo123").get())));
    }

    /** Taps the adapter row at position (the header is 0) and returns the screen it starts. */
    private static Intent tap(MainNewActivity main, int position) {
        RecyclerView rows = rows(main);
        // Scrolling to the position and idling lets the row be laid out, since
        // findViewHolderForAdapterPosition returns null for a row without a bound view holder.
        rows.scrollToPosition(position);
        idleFor(100);
        // For the header the click goes to its first child, not to the row view itself.
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        (position == 0 ? ((ViewGroup) row).getChildAt(0) : row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent tap(MainNewActivity main, String name) {
        // indexOf gives -1 for a name that is not listed, which would make this tap position 0,
        // the header.
        return tap(main, names(rows(main)).indexOf(name) + 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndRowsOpenTheirScreens() {
        MainNewActivity main = signIn("demo", "demo123").get();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        main.findViewById(R.id.cu_nickLayout).performClick();
        settleDrawer(main);
        View drawerView = main.findViewById(R.id.mineDrawerLayout);
        assertTrue(drawer.isDrawerOpen(drawerView));

        // Tapping the header both starts MineDataActivity and closes the drawer. settleDrawer lets
        // the closing slide end before isDrawerOpen is read.
        Intent data = tap(main, 0);
        settleDrawer(main);
        assertFalse(drawer.isDrawerOpen(drawerView));
        assertEquals(MineDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals("昵称：张明\n姓名：张明\n组织：设备管理部",
                text(Robolectric.buildActivity(MineDataActivity.class, data).setup().get(), R.id.infoTV));

        Intent signature = tap(main, "我的签名");
        assertEquals(HapWXPageActivity.class.getName(), signature.getComponent().getClassName());
        // The signature row opens a Weex page. Its URL is the server's base URL plus a path
        // carrying the function code and an edit id.
        assertEquals(server.baseUrl() + "sy_m/weex/detail.js?functionCode=SY_USER_M&editId=10001", signature.getStringExtra("url"));
        HapWXPageActivity page = Robolectric.buildActivity(HapWXPageActivity.class, signature).setup().get();
        // The page hands the intent's url extra to its SDK instance unchanged, as the bundle URL.
        assertEquals(signature.getStringExtra("url"), page.getWXSDKInstance().getBundleUrl());

        Activity security = Robolectric.buildActivity(MineSecurityActivity.class, tap(main, "账号安全")).setup().get();
        assertEquals("账号安全", text(security, R.id.base_title));
        assertEquals("账号：demo", text(security, R.id.infoTV));
        Activity enterprise = Robolectric.buildActivity(MineEnterPriseActivity.class, tap(main, "我的企业")).setup().get();
        assertEquals("企业：演示企业", text(enterprise, R.id.infoTV));

        Intent hardware = tap(main, "硬件设备");
        assertEquals(WebActivity.class.getName(), hardware.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, hardware).setup().get();
        // This row opens WebActivity on a fixed docs address, not on the test server.
        assertEquals("http://docs.example/wiki/webdoc/view/Pub136.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        Intent settings = tap(main, "设置");
        // Settings starts a native screen, so its intent carries no url extra.
        assertFalse(settings.hasExtra("url"));
        assertEquals("设置", text(Robolectric.buildActivity(SettingActivity.class, settings).setup().get(), R.id.base_title));
    }

    @Test
    public void contactUsDialsTheShownNumberAndPlainScreensShow() {
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals("联系客服", text(contact, R.id.base_title));
        contact.findViewById(R.id.phoneCard).performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel URI is built from the number the screen shows, so the number is never hard-coded
        // here.
        assertEquals(Uri.parse("tel:" + text(contact, R.id.phoneTV)), dial.getData());

        Activity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(test.getString(R.string.test_page), shownText(test));
        Activity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(folder.getString(R.string.all_modules), shownText(folder));
    }

    private static String shownText(Activity activity) {
        // The first child of the content frame is the screen's layout, and that layout's first
        // child is the text view read.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) layout.getChildAt(0)).getText().toString();
    }
}
