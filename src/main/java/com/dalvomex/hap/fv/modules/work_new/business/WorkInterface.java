/*
 * Retrofit service for the work screen. It fetches the user's frequently used menus, whether
 * unread notices or announcements exist, report data and the task count, each wrapped in
 * ResultData. Fixed paths resolve against the Retrofit base URL.
 */
package com.dalvomex.hap.fv.modules.work_new.business;

import com.dalvomex.hap.fv.login.business.FunctionMenu;
import com.dalvomex.hap.fv.modules.work_new.entity.NoReadNoticOrAnncData;
import com.dalvomex.hap.fv.modules.work_new.entity.ReportData;
import com.dalvomex.hap.fv.modules.work_new.entity.TaskCountData;
import com.dalvomex.hap.plugin.android.netkit.ResultData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface WorkInterface {

    @GET("m/sy_m/personal/getAppComUsedMenu.json")
    Call<ResultData<List<FunctionMenu>>> getUsualMenus();

    @GET("m/msg_m/MSG_REC_ANNOUNCE_M/isHaveNoReadNoticeOrAnnc.json")
    Call<ResultData<NoReadNoticOrAnncData>> isHaveNoReadNoticeOrAnnc();

    /**
     * The caller supplies the whole request URL, relative or absolute, in place of a fixed path.
     */
    @GET
    Call<ResultData<ReportData>> getReportData(@Url String content);

    @GET("m/wtask_m/WTASK_CENTER_PORTAL_M/queryTaskCount.json")
    Call<ResultData<TaskCountData>> getTaskCount();
}
