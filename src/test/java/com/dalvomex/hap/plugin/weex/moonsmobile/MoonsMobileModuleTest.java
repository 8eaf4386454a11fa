/*
 * Checks the "xiaoshentan" module's getBoadData in three stages: a type it rejects, a temperature
 * request that times out while no service app replies, and then status and temperature replies
 * once a ServiceAppReceiver is registered on the page's context. Idling the main looper delivers
 * the replies before each assertion. A second page then checks that replies reach that page's own
 * callback.
 */
package com.dalvomex.hap.plugin.weex.moonsmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.plugin.Calls;
import com.dalvomex.hap.plugin.DevicePage;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import xiaoshentan.ServiceAppReceiver;

/** The "xiaoshentan" module, first without the handheld's service app, then with it. */
@RunWith(RobolectricTestRunner.class)
public class MoonsMobileModuleTest {
    @Test
    public void readsTheThermometerOnceTheServiceAppAnswers() {
        WXSDKInstance page = DevicePage.open();
        Calls<Map<String, Object>> wrong = new Calls<>();
        page.callModuleMethod("xiaoshentan", "getBoadData", Map.of("type", "weight"), wrong);
        assertEquals(Map.of("isSuccess", false, "msg", "请传入正确测量类型"), wrong.last());

        // a JS number arrives as an Integer
        Calls<Map<String, Object>> silent = new Calls<>();
        // Nothing is registered to answer yet, so the only callback comes once the timeout of 200
        // runs out, and waitFor polls until it arrives.
        page.callModuleMethod("xiaoshentan", "getBoadData", Map.of("type", "temp", "timeout", 200), silent);
        TestSupport.waitFor(() -> silent.size() == 1);
        assertEquals("服务未响应，请安装小神探测温测震服务", silent.last().get("msg"));

        page.getContext().registerReceiver(new ServiceAppReceiver(Map.of("temp", new String[]{"25.3", "0.0", "0.0", "0.0", "26.1"})),
                ServiceAppReceiver.filter());
        Calls<Map<String, Object>> status = new Calls<>();
        page.callModuleMethod("xiaoshentan", "getBoadData", Map.of("type", "status"), status);
        // Runs the queued main-thread work so the receiver's reply reaches the callback before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("isSuccess", true, "value", "1", "msg", ""), status.last());
        Calls<Map<String, Object>> temp = new Calls<>();
        page.callModuleMethod("xiaoshentan", "getBoadData", Map.of("type", "temp"), temp);
        // Advances the clock one second so every queued reading is delivered. Of the five readings
        // the receiver holds, three are zeros and only one of those passes, which gives three
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a zero reading only passes on every third one
        assertEquals(3, temp.size());
        assertEquals("25.3", temp.get(0).get("value"));
        assertEquals("0.0", temp.get(1).get("value"));
        assertEquals(Map.of("isSuccess", true, "value", "26.1", "msg", ""), temp.get(2));
        page.callModuleMethod("xiaoshentan", "closeBoadData");
        // a second page gets its own answers while the first still listens
        Calls<Map<String, Object>> second = new Calls<>();
        DevicePage.open().callModuleMethod("xiaoshentan", "getBoadData", Map.of("type", "status"), second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of("isSuccess", true, "value", "1", "msg", ""), second.last());
        page.callModuleMethod("xiaoshentan", "close");
    }
}
