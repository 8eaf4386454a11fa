/*
 * Sends locally stored task records from the "hapcsc" SQLite database to the "csc_m" service in
 * three stages. uploadTasks reads the working tasks and passes each one to uploadTask, which posts
 * its pending stations and items. It then gathers the task ids into a comma list for
 * uploadFilesAndFault. That method uploads every pending attachment through the shared
 * FileTransfer and counts the callbacks, calling uploadFault once every file has answered, or at
 * once when there are none. uploadFault posts the faults one task at a time through upFault, and
 * each success callback writes SQL updates that mark the sent rows as uploaded.
 */
package com.dalvomex.hap.fv.simpleSchedule.job.cscjob;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.internal.LinkedTreeMap;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.utils.SqliteUtil;
import com.dalvomex.hap.plugin.android.filetransfer.FileTransfer;
import com.dalvomex.hap.plugin.android.filetransfer.ProgressRequestListener;
import com.dalvomex.hap.plugin.android.filetransfer.RequestCallback;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.systemtools.TimeTool;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

public class CscUpload {

    private static final long OUT_TIME = 90 * 10 * 100L;

    /**
     * Every database query and update in this class runs against this context.
     */
    private Context context;

    /**
     * One transfer instance is shared by all attachment uploads started in uploadFilesAndFault.
     */
    private FileTransfer fileTransfer = new FileTransfer();

    public CscUpload(Context context) {
        this.context = context;
    }

    /**
     * 上传多个任务的详情
     */
    public void uploadTasks() {
        JSONArray jsonArray = SqliteUtil.executeQuery(context, "hapcsc", CscSqlAndUpUtil.workingTask());
        // With no working tasks, nothing is sent and the file and fault stages never run.
        if (jsonArray.size() < 1) {
            return;
        }
        // Each id is prefixed with a comma and the first comma is removed afterwards, so ids 5 and
        // 9 give ",5,9" and then "5,9", ready for the SQL IN clauses used later.
        StringBuffer task_ids = new StringBuffer();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
            // Nothing here waits for the task callbacks, so the file and fault stage at the end
            // starts right after every request has been handed to NetKit.
            uploadTask(jsonObject);
            task_ids.append(",");
            task_ids.append(jsonObject.getLong("task_id"));

        }
        uploadFilesAndFault(task_ids.toString().replaceFirst(",", ""));
    }

    /**
     * 上传单个任务明细
     */
    public void uploadTask(@Nonnull JSONObject taskJsonObject) {
        // Any exception while reading or posting one task is printed and swallowed, so the loop in
        // uploadTasks goes on with the next task.
        try {
            long taskId = taskJsonObject.getLong("task_id");
            String taskKey = getTaskKey(taskId);
            String arriveStationSql = CscSqlAndUpUtil.arriveStation(taskId);
            String checkItemSql = CscSqlAndUpUtil.checkItem(taskId);
            JSONArray listStation = SqliteUtil.executeQuery(context, "hapcsc", arriveStationSql);
            JSONArray listItem = SqliteUtil.executeQuery(context, "hapcsc", checkItemSql);
            //没有需要上传的站点测项 且任务不是超时状态
            if (listStation.size() == 0 && listItem.size() == 0 && !"TIMEOUT".equals(taskJsonObject.getString("task_status"))) {
                Log.d(CscUpload.class.getName(), "无站点测项可上传");
                // Only the timeout check runs here. A TIMEOUT task with nothing pending is still
                // posted, so its state reaches the server.
                closeTimeOutTask(taskJsonObject);
                return;
            }

            final JSONObject taskBody = CscSqlAndUpUtil.upTaskBody(taskJsonObject, listStation, listItem);

            CscTaskUploadInterface cscTaskUploadInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("csc_m"), CscTaskUploadInterface.class);
            // If no interface can be created, nothing is posted and no local row changes.
            if (cscTaskUploadInterface != null) {
                CscNetKitCallBack cscNetKitCallBack = new CscNetKitCallBack() {

                    public void success(Object data) {
                        Log.i("test", data.toString());
                        //更新已上传的测项和站点
                        String updateItem = CscSqlAndUpUtil.updateUploadItems(joinInt(listItem, "task_item_id", ","));
                        String updateStation = CscSqlAndUpUtil.updateUploadStations(joinInt(listStation, "task_station_id", ","));
                        // The response is read as a map holding updated_dt and task_id. sqlText
                        // and sqlNumber turn them into literals for the update statement.
                        LinkedTreeMap dataMap = (LinkedTreeMap) data;
                        String updatedDt = sqlText(dataMap.get("updated_dt"));
                        String respTaskId = sqlNumber(dataMap.get("task_id"));
                        String updateTask = String.format("update csc_task set updated_dt='%s' where task_id=%s", updatedDt, respTaskId);

                        // A timed-out task is also flagged 'uploaded' here, which closes it
                        // locally once the server accepts it.
                        if ("TIMEOUT".equals(taskJsonObject.getString("task_status"))) {
                            updateTask = String.format("update csc_task set updated_dt='%s',local_up_flag='uploaded' where task_id=%s", updatedDt, respTaskId);
                        }
                        JSONArray sqls = new JSONArray();
                        sqls.add(updateItem);
                        sqls.add(updateStation);
                        sqls.add(updateTask);
                        // The item, station and task updates are handed over together in one
                        // executes call.
                        SqliteUtil.executes(context, "hapcsc", sqls);
                    }

                    public void warning(Object data, Integer status, @NonNull String message, String messageLevel) {
                        super.warning(data, status, message, messageLevel);
                    }

                    public void error(Throwable throwable) {
                        super.error(throwable);
                    }
                };
                NetKit.getInstance().action(cscTaskUploadInterface.uploadTask(taskBody), cscNetKitCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断超时时间到时,更新状态为超时
     */
    private void closeTimeOutTask(JSONObject jsonObject) {
        Long max_outtime = jsonObject.getLong("max_outtime");
        Long set_time = jsonObject.getLong("set_time");
        // A missing max_outtime, or one below 1, falls back to twice set_time.
        if (max_outtime == null || !(max_outtime >= 1)) {
            max_outtime = set_time * 2;
        }
        long startTime = TimeTool.parseTime(jsonObject.getString("task_start_time")).getTime();
        long serviceTime = TimeTool.getInstance().getServiceTime();
        //开始时间+超时时间+检测好时间
        long worktime = startTime + (max_outtime + set_time) * 60 * 1000;
        if (worktime < TimeTool.getInstance().getServiceTime()) {
            // The task is marked TIMEOUT with flag 'uploading' and the current service time in
            // uploadts.
            String updateTask = String.format("update csc_task set uploadts=%d,task_status='TIMEOUT',local_up_flag='uploading' where task_id=%d", serviceTime, jsonObject.getLong("task_id"));
            SqliteUtil.execute(context, "hapcsc", updateTask);
        }
    }

    /**
     * 多个任务的上传文件
     */
    public void uploadFilesAndFault(String task_ids) {
        String sql = CscSqlAndUpUtil.upingFiles(task_ids);
        // overNumber counts finished uploads, whether they succeeded or failed. The callback that
        // brings it to fjSize starts uploadFault, so faults are sent only once, after every file
        // has answered.
        final AtomicInteger overNumber = new AtomicInteger(0);
        JSONArray fileLists = SqliteUtil.executeQuery(context, "hapcsc", sql);
        String fjSql = String.format("select * from csc_fj_app where task_id in (%s)", task_ids);
        JSONArray localFjs = SqliteUtil.executeQuery(context, "hapcsc", fjSql);
        final int fjSize = fileLists.size();
        final RequestCallback requestCallback = new RequestCallback() {
            public void onSuccess(Object data) {
                Log.d(CscUpload.class.getName(), "uploadFault--success--" + data.toString());
                // The response body is a JSON string. Its data.dataid comes back in the
                // "<task_item_id>_<csc_fj_id>" form built by fjDataId and is split to find the
                // rows to update.
                JSONObject jsonObject = (JSONObject) JSONObject.parse((String) data);
                JSONObject fileObject = jsonObject.getJSONObject("data");
                String dataid = fileObject.getString("dataid");
                String dfs_file_key = fileObject.getString("dfs_file_key");
                String fj_id = getFjIdByFjDataId(dataid);
                String task_item_id = getItemIdByFjDataId(dataid);
                JSONArray sqls = CscSqlAndUpUtil.updateFileUpSuccess(task_item_id, fj_id, dfs_file_key);
                SqliteUtil.executes(context, "hapcsc", sqls);
                if (overNumber.incrementAndGet() == fjSize) {
                    uploadFault(task_ids);
                }

            }

            public void onError(Throwable t) {
                Log.e(CscUpload.class.getName(), "uploadFault--error--" + t.getMessage());
                if (overNumber.incrementAndGet() == fjSize) {
                    uploadFault(task_ids);
                }
            }

            public void onTag(String data) {
                Log.d(CscUpload.class.getName(), "uploadFault--tag--" + data);
            }
        };

        // The listener only logs progress and changes no state.
        ProgressRequestListener progressRequestListener = new ProgressRequestListener() {
            public void onRequestProgress(long bytesRead, long contentLength, boolean done) {
                if (done) {
                    Log.d(CscUpload.class.getName(), "uploadFault--done--" + done);
                } else {
                    Log.d(CscUpload.class.getName(), "uploadFault--done--" + done);
                }
            }
        };
        // With no pending files no callback would ever fire, so uploadFault is called directly.
        if (fjSize > 0) {
            try {
                for (int i = 0; i < fjSize; i++) {
                    JSONObject fileJo = (JSONObject) fileLists.get(i);
                    int fj_id = fileJo.getIntValue("csc_fj_id");
                    String task_item_id = fileJo.getString("task_item_id");
                    // A task_item_id of "42" and a csc_fj_id of 7 give the data id "42_7", which
                    // is later split to find the item and attachment again.
                    Map<String, Object> uploadOption = CscSqlAndUpUtil.getUploadOption(fileJo.getString("fj_src"), fjDataId(task_item_id, fj_id));
                    fileTransfer.upload(uploadOption, requestCallback, progressRequestListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            try {
                uploadFault(task_ids);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String fjDataId(String task_item_id, int fj_id) {
        return String.format("%s_%d", task_item_id, fj_id);
    }

    /**
     * Returns the part before the first underscore, so "42_7" gives "42". Null or empty input
     * gives "".
     */
    private String getItemIdByFjDataId(String fjDataId) {
        if (fjDataId == null || "".equals(fjDataId)) {
            return "";
        }
        String[] itemFj = fjDataId.split("_");
        return itemFj[0];
    }

    /**
     * Returns the second part only when the id splits into exactly two parts, so "42_7" gives "7"
     * and "42" gives "".
     */
    private String getFjIdByFjDataId(String fjDataId) {
        if (fjDataId == null || "".equals(fjDataId)) {
            return "";
        }
        String[] itemFj = fjDataId.split("_");
        if (itemFj.length == 2) {
            return itemFj[1];
        }
        return "";
    }

    /**
     * 上传故障信息
     */
    public void uploadFault(String task_ids) {
        String faultSql = CscSqlAndUpUtil.upingFault(task_ids);
        JSONArray fault = SqliteUtil.executeQuery(context, "hapcsc", faultSql);
        String cscFaultSql = String.format("select * from csc_fault where task_id in (%s)", task_ids);
        JSONArray csc_fault = SqliteUtil.executeQuery(context, "hapcsc", cscFaultSql);
        // Nothing is sent when no faults are pending. The grouping below needs rows of the same
        // task_id to be next to each other, because each change of task_id flushes the group built
        // so far.
        if (fault.size() == 0) {
            return;
        }
        String lastTaskId = fault.getJSONObject(0).getString("task_id");
        JSONArray taskFaults = new JSONArray();
        StringBuilder item_ids = new StringBuilder();
        // Example: for rows of tasks A, A, B, index 2 flushes A with both of its item ids and
        // starts B. Since it is the last row, B is flushed at once.
        for (int i = 0; i < fault.size(); i++) {
            JSONObject jsonObject = fault.getJSONObject(i);
            String taskId = jsonObject.getString("task_id");
            if (lastTaskId.equals(taskId)) {
                taskFaults.add(jsonObject);
                item_ids.append(",");
                item_ids.append(jsonObject.getString("task_item_id"));
                // There is no flush after the loop, so the last row must flush its own group in
                // both branches.
                if (i == fault.size() - 1) {
                    upFault(taskFaults, taskId, item_ids.toString().replaceFirst(",", ""));
                }
            } else {
                upFault(taskFaults, lastTaskId, item_ids.toString().replaceFirst(",", ""));
                taskFaults = new JSONArray();
                item_ids = new StringBuilder();
                taskFaults.add(jsonObject);
                item_ids.append(",");
                item_ids.append(jsonObject.getString("task_item_id"));
                if (i == fault.size() - 1) {
                    upFault(taskFaults, taskId, item_ids.toString().replaceFirst(",", ""));
                }
                // lastTaskId changes only after the flush above, so that flush sends the previous
                // group under its own task id.
                lastTaskId = taskId;
            }
        }
    }

    private void upFault(JSONArray faults, String task_id, final String item_ids) {
        JSONObject postListVo = CscSqlAndUpUtil.toPostListVo(faults);
        // The task id is put into the body because one post carries the faults of exactly one
        // task.
        postListVo.put("task_id", task_id);

        try {
            CscTaskUploadInterface cscTaskUploadInterface = NetKit.getInstance().createInterface(AppData.getInstance().getUrl("csc_m"), CscTaskUploadInterface.class);
            if (cscTaskUploadInterface != null) {
                CscNetKitCallBack cscNetKitCallBack = new CscNetKitCallBack() {
                    public void success(Object data) {
                        Log.i("test", data.toString());
                        // item_ids is the comma list of the posted rows, so every fault of those
                        // items is flagged uploaded.
                        String updateFault = String.format("update csc_fault set local_up_flag='uploaded' where task_item_id in(%s)", item_ids);
                        SqliteUtil.execute(context, "hapcsc", updateFault);
                    }

                    public void warning(Object data, Integer status, @NonNull String message, String messageLevel) {
                        super.warning(data, status, message, messageLevel);
                        Log.i("test", message);
                    }

                    public void error(Throwable throwable) {
                        super.error(throwable);
                        Log.i("test", String.valueOf(throwable.getMessage()));
                    }
                };
                NetKit.getInstance().action(cscTaskUploadInterface.uploadFault(postListVo), cscNetKitCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String sqlText(Object value) {
        // String.valueOf turns null into "null", and each single quote is doubled so the text
        // stays inside the quoted literal, e.g. it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    private static String sqlNumber(Object value) {
        // null becomes SQL NULL and numbers keep their toString form. Any other value is trimmed
        // and parsed as a BigDecimal, so " 15 " gives "15" and non-numeric text throws
        // NumberFormatException.
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return new java.math.BigDecimal(String.valueOf(value).trim()).toPlainString();
    }

    private String getTaskKey(Object taskId) {
        return "task_" + taskId;
    }

    private String getFileKey(Object taskId) {
        return "file_" + taskId;
    }

    private String getItemKey(Object itemId) {
        return "item_" + itemId;
    }

    private String joinString(String[] array, String separator) {
        if (array.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(separator);
            sb.append("'");
            sb.append(array[i]);
            sb.append("'");
        }
        return sb.toString().replaceFirst(separator, "");
    }

    /**
     * Joins the key's value from each row, e.g. ids 3 and 8 give ",3,8" and then "3,8". An empty
     * array gives "", and a missing key appends "null".
     */
    private String joinInt(JSONArray jsonArray, String key, String separator) {
        if (jsonArray.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            sb.append(separator);
            sb.append(jsonObject.get(key));
        }
        return sb.toString().replaceFirst(separator, "");
    }

}
