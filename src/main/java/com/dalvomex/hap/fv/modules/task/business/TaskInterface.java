package com.dalvomex.hap.fv.modules.task.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The signed-in user's pending tasks, a page at a time.
 */
public interface TaskInterface {

    @GET("m/wtask_m/WTASK_CENTER_PORTAL_M/queryTaskList.json")
    Call<ResultData<List<TaskData>>> getTask(@Query("pageNo") int pageNo, @Query("limit") int limit);
}
