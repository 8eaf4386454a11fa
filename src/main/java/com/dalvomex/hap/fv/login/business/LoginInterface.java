/*
 * Retrofit declaration of the sign-in POST. LoginActivity creates it against AppData's sy_m URL
 * and runs it through NetKit.
 */
package com.dalvomex.hap.fv.login.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Sign-in: the body holds "usercode" and "password".
 */
public interface LoginInterface {

    @POST("m/sy_m/SY_LOGIN_M/login.json")
    Call<ResultData<LoginInfo>> login(@Body Map<String, String> body);
}
