/*
 * Drives the login screen through three attempts against the test server rule: an empty form, a
 * wrong password and the right one. Each click's outcome is read from the latest toast, the stored
 * login info or the next started activity. The successful attempt is followed into the main
 * screen. A second login screen then skips straight to the main screen, because the sign-in stays
 * stored.
 */
package com.dalvomex.hap.fv.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.TestSupport;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public final TestSupport.Server server = new TestSupport.Server();

    @Test
    public void signsInAndOpensTheMainScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // With both fields empty the toast is asserted without waiting, and no activity has been
        // started.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.accountET)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordET)).setText("wrong");
        login.findViewById(R.id.loginBtn).performClick();
        // The wrong password needs an answer from the server, so this polls until the error toast
        // shows. The stored login info must still be null afterwards.
        TestSupport.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppData.getInstance().getLoginInfo());

        ((EditText) login.findViewById(R.id.passwordET)).setText("demo123");
        login.findViewById(R.id.loginBtn).performClick();
        // Success is detected by the login screen finishing, and only then is the started intent
        // read.
        TestSupport.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());

        // The started intent is replayed into a fresh main screen, which must show the signed-in
        // account's enterprise name.
        MainNewActivity main = Robolectric.buildActivity(MainNewActivity.class, next).setup().get();
        assertEquals("演示企业", ((TextView) main.findViewById(R.id.titleNameTV)).getText().toString());
        // kept for the next start: the launcher goes straight to the main screen
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainNewActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
