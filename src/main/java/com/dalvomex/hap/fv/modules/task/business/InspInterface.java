/*
 * Declares the Retrofit endpoints for inspection tasks. Each method POSTs its request object as
 * the body, serialized by the Retrofit instance's converter, to a path relative to that instance's
 * base URL. Each returns an unexecuted Call whose payload is typed only as ResultData<Object>. The
 * two nested classes are those request bodies: callers fill them through setters, pass them in,
 * then execute or enqueue the returned Call.
 */
package com.dalvomex.hap.fv.modules.task.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 巡检模块相关api接口
 */
public interface InspInterface {

    // 添加巡检任务人
    @POST("m/insp_m/INSP_CHECK_TASK_M/addCheckPerson.json")
    Call<ResultData<Object>> addCheckPerson(@Body CheckPerson body);

    // 授权当前巡检任务
    @POST("m/insp_m/INSP_CHECK_TASK_M/authDeliver.json")
    Call<ResultData<Object>> authDeliver(@Body AuthDeliver body);


    /**
     * Request body for addCheckPerson. As a class nested in an interface it is implicitly public
     * and static, so it can be built without any InspInterface instance. The ids and names are
     * each a single String, so several persons must travel packed into one value in whatever form
     * the server accepts.
     */
    class CheckPerson{
        private String centerid;
        private String addCheckPersonIds;
        private String addCheckPersonNames;

        public String getCenterid() {
            return centerid;
        }

        public void setCenterid(String centerid) {
            this.centerid = centerid;
        }

        public String getAddCheckPersonIds() {
            return addCheckPersonIds;
        }

        public void setAddCheckPersonIds(String addCheckPersonIds) {
            this.addCheckPersonIds = addCheckPersonIds;
        }

        public String getAddCheckPersonNames() {
            return addCheckPersonNames;
        }

        public void setAddCheckPersonNames(String addCheckPersonNames) {
            this.addCheckPersonNames = addCheckPersonNames;
        }
    }

    /**
     * Request body for authDeliver, carrying centerid and the id and name of the next person. It
     * is implicitly public and static for the same reason as CheckPerson.
     */
    class AuthDeliver{

        private String centerid;
        private String nextPersonId;
        private String nextPersonName;

        public String getCenterid() {
            return centerid;
        }

        public void setCenterid(String centerid) {
            this.centerid = centerid;
        }

        public String getNextPersonId() {
            return nextPersonId;
        }

        public void setNextPersonId(String nextPersonId) {
            this.nextPersonId = nextPersonId;
        }

        public String getNextPersonName() {
            return nextPersonName;
        }

        public void setNextPersonName(String nextPersonName) {
            this.nextPersonName = nextPersonName;
        }
    }
}
