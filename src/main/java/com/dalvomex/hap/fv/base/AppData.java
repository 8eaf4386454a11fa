package com.dalvomex.hap.fv.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.google.gson.Gson;

/**
 * App-wide data: the application context, the server's base URL and the signed-in user's
 * LoginInfo, which is kept in preferences so the app starts signed in next time.
 */
public class AppData {
    private static final AppData instance = new AppData();
    private Context context;
    private String baseUrl;
    private LoginInfo loginInfo;

    public static AppData getInstance() {
        return instance;
    }

    public void init(Context context, String baseUrl) {
        this.context = context.getApplicationContext();
        this.baseUrl = baseUrl;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Base URL of a module's server, ending in "/"; one server serves every module here.
     */
    public String getUrl(String moduleCode) {
        return baseUrl;
    }

    public LoginInfo getLoginInfo() {
        if (loginInfo == null) {
            loginInfo = new Gson().fromJson(preferences().getString("loginInfo", null), LoginInfo.class);
        }
        return loginInfo;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
        preferences().edit().putString("loginInfo", new Gson().toJson(loginInfo)).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }
}
