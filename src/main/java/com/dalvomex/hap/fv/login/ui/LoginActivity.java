/*
 * Launcher screen. onCreate first asks AppData for a stored LoginInfo and, if there is one, hands
 * over to the main screen without setting a layout. Otherwise the button reads both fields and
 * calls login. A successful answer is saved through AppData before openMain, so the next start
 * takes the early path.
 */
package com.dalvomex.hap.fv.login.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.dalvomex.hap.fv.R;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.base.BaseActivity;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.fv.login.business.LoginInterface;
import com.dalvomex.hap.fv.main_new.ui.MainNewActivity;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;
import com.dalvomex.hap.plugin.android.uikit.IToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: signs in with account and password and opens the main screen. A user signed in
 * before goes straight to the main screen.
 */
public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppData.getInstance().getLoginInfo() != null) {
            openMain();
            // Returning here skips setContentView; openMain has already called finish.
            return;
        }
        setContentView(R.layout.activity_login);
        // The account is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces stay part of it.
        findViewById(R.id.loginBtn).setOnClickListener(v -> login(
                ((EditText) findViewById(R.id.accountET)).getText().toString().trim(),
                ((EditText) findViewById(R.id.passwordET)).getText().toString()));
    }

    private void login(String usercode, String password) {
        // An account of only spaces is empty after trimming, so it counts as missing and no
        // request is made.
        if (TextUtils.isEmpty(usercode) || TextUtils.isEmpty(password)) {
            IToast.show(this, "请输入账号和密码");
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("usercode", usercode);
        body.put("password", password);
        // The sy_m code goes to getUrl, which returns the same base URL for every module.
        LoginInterface loginInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("sy_m"), LoginInterface.class);
        NetKit.getInstance().action(loginInterface.login(body), new NetKitCallBack<LoginInfo>() {
            @Override
            public void success(LoginInfo data) {
                AppData.getInstance().setLoginInfo(data);
                openMain();
            }

            @Override
            public void warning(LoginInfo data, Integer status, @NonNull String message, String messageLevel) {
                IToast.show(LoginActivity.this, message);
            }

            @Override
            public void error(Throwable t) {
                IToast.show(LoginActivity.this, "登录失败：" + t.getMessage());
            }
        });
    }

    private void openMain() {
        MainNewActivity.Companion.start(this);
        finish();
    }
}
