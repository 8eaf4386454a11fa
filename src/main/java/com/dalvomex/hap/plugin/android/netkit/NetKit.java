package com.dalvomex.hap.plugin.android.netkit;

import android.os.Handler;
import android.os.Looper;

import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.login.business.LoginInfo;
import com.dalvomex.hap.plugin.android.systemtools.TimeTool;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls the server with Retrofit (Gson bodies). Every request carries the session token "st" of
 * the signed-in user; answers reach the callback on the main thread.
 */
public class NetKit {
    private static final NetKit instance = new NetKit();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request.Builder request = chain.request().newBuilder();
        LoginInfo loginInfo = AppData.getInstance().getContext() == null ? null : AppData.getInstance().getLoginInfo();
        if (loginInfo != null && loginInfo.getSt() != null) {
            request.header("st", loginInfo.getSt());
        }
        okhttp3.Response response = chain.proceed(request.build());
        Date date = response.headers().getDate("Date");
        if (date != null) {
            TimeTool.getInstance().setServiceTime(date.getTime());
        }
        return response;
    }).build();

    public static NetKit getInstance() {
        return instance;
    }

    public <T> T createInterface(String baseUrl, Class<T> service) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }

    public <T> void action(Call<ResultData<T>> call, NetKitCallBack<T> callBack) {
        call.enqueue(new Callback<ResultData<T>>() {
            @Override
            public void onResponse(Call<ResultData<T>> call, Response<ResultData<T>> response) {
                ResultData<T> result = response.body();
                if (result == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                } else if (result.isSuccess()) {
                    mainHandler.post(() -> callBack.success(result.getData()));
                } else {
                    String message = result.getMessage() == null ? "" : result.getMessage();
                    mainHandler.post(() -> callBack.warning(result.getData(), result.getStatus(), message, result.getMessageLevel()));
                }
            }

            @Override
            public void onFailure(Call<ResultData<T>> call, Throwable t) {
                mainHandler.post(() -> callBack.error(t));
            }
        });
    }

    /**
     * For answers that are the payload itself, not wrapped in ResultData.
     */
    public <T> void actionWithoutRestJson(Call<T> call, NetKitCallBack<T> callBack) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    mainHandler.post(() -> callBack.success(response.body()));
                } else {
                    onFailure(call, new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                mainHandler.post(() -> callBack.error(t));
            }
        });
    }
}
