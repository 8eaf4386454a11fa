package com.dalvomex.hap.fv.simpleSchedule.job.cscjob;

import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.plugin.android.netkit.ResultData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Uploads of offline inspection work: a task with its stations and items, and a task's faults.
 */
public interface CscTaskUploadInterface {

    @POST("m/csc_m/CSC_TASK_M/uploadTask.json")
    Call<ResultData<Object>> uploadTask(@Body JSONObject body);

    @POST("m/csc_m/CSC_FAULT_M/uploadFault.json")
    Call<ResultData<Object>> uploadFault(@Body JSONObject body);
}
