package com.dalvomex.hap.fv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.login.ui.LoginActivity;
import com.dalvomex.hap.fv.simpleSchedule.HdScheduleBuild;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubserver.StubData;
import stubserver.StubServer;

/**
 * Shared by the tests: the stub server on a free port with the app pointed at it, and waiting on
 * the main looper for answers that arrive from the network.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * The stub server around each test. A new server knows no session, so the app starts signed out
     * and with no background jobs (AppData and the schedule outlive a test).
     */
    public static final class Server extends ExternalResource {
        private StubServer server;

        @Override
        protected void before() throws IOException {
            HdScheduleBuild.clean();
            server = StubServer.start(0);
            AppData.getInstance().init(RuntimeEnvironment.getApplication(), server.baseUrl());
            AppData.getInstance().setLoginInfo(null);
        }

        @Override
        protected void after() {
            HdScheduleBuild.clean();
            server.stop();
        }

        public String baseUrl() {
            return server.baseUrl();
        }

        public StubData data() {
            return server.data();
        }
    }

    /**
     * Signs in through the launcher, as the user does (signed out first, so it shows its form);
     * gives the intent it opens the main screen with.
     */
    public static Intent signIn(String usercode, String password) {
        AppData.getInstance().setLoginInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.accountET)).setText(usercode);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
