/*
 * Builds the SQLite statements for the local csc tables, plus the headers, bodies and upload
 * options used to send tasks, stations, items, faults and attachments to the csc_m server module.
 * Rows move through local_up_flag: selects skip rows marked uploaded, the file and fault selects
 * take rows marked uploading, and the update statements set uploading or uploaded.
 */
package com.dalvomex.hap.fv.simpleSchedule.job.cscjob;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvomex.hap.fv.base.AppData;
import com.dalvomex.hap.fv.login.business.LoginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传工具与sql语句
 */
public class CscSqlAndUpUtil {

    public static final String CSC_DBNAME = "hapcsc";
    public static final String FUNC_CSC_TASK = "CSC_TASK_M";
    public static final String FUNC_CSC_STATION = "CSC_TASK_STATION_M";
    public static final String FUNC_CSC_ITEM = "CSC_TASK_ITEM_M";
    /**
     * Serves both as the key for the base address and as a path segment of the upload address.
     */
    public static final String CSC_MODULE = "csc_m";

    public static String workingTask() {
        // Selects tasks still WORKING or TIMEOUT that have not been uploaded; with no arguments,
        // format returns the text unchanged.
        return String.format("select * from csc_task where local_up_flag <> 'uploaded' and (task_status='WORKING' or task_status='TIMEOUT')");
    }

    public static String arriveStation(long taskId) {
        // %d writes the id directly, so task 42 gives task_id=42.
        return String.format("select * from csc_task_station where task_id=%d and  is_arrive='1' and local_up_flag <> 'uploaded'", taskId);
    }

    public static String checkItem(long taskId) {
        return String.format("select * from csc_task_item where task_id=%d and check_result<>'%s' and local_up_flag <> 'uploaded'", taskId, "UNCHECK");
    }

    /**
     * The ids are placed raw inside IN, so pass a comma list of numbers such as "3,7". Rows
     * already uploaded are skipped, so repeating the update changes nothing.
     */
    public static String updateUploadItems(String itemIds) {
        return String.format("update csc_task_item set local_up_flag='uploaded' where task_item_id in (%s) and local_up_flag <> 'uploaded'", itemIds);
    }

    public static String updateUploadStations(String stationIds) {
        return String.format("update csc_task_station set local_up_flag='uploaded' where task_station_id in (%s) and local_up_flag <> 'uploaded'", stationIds);
    }

    public static String upingFiles(String taskIds) {
        return String.format("select * from csc_fj_app where task_id in (%s) and  local_up_flag='uploading'", taskIds);
    }

    public static String upingFault(String taskIds) {
        // A fault is chosen only when the correlated count finds no attachment of the same task
        // item still waiting to upload; results come grouped by task.
        return String.format("select ft.* from csc_fault ft where task_id in (%s) and  local_up_flag='uploading' and 0 = (select count(1) from csc_fj_app fj where ft.task_item_id = fj.task_item_id and local_up_flag <> 'uploaded') order by task_id", taskIds);
    }

    public static JSONObject upTaskBody(JSONObject vo, JSONArray stationVos, JSONArray itemVos) {
        // The keys match FUNC_CSC_TASK, FUNC_CSC_STATION and FUNC_CSC_ITEM; isOverride is sent as
        // the string "1".
        JSONObject body = new JSONObject();
        body.put("isOverride", "1");
        body.put("CSC_TASK_M", vo);
        body.put("CSC_TASK_STATION_M", stationVos);
        body.put("CSC_TASK_ITEM_M", itemVos);
        return body;
    }

    public static Map getHeader() {
        Map header = new HashMap();
        // Expects a logged-in session with a tenant, since st and tid come from the stored login
        // info.
        LoginInfo loginInfo = AppData.getInstance().getLoginInfo();
        header.put("Content-Type", "application/json;charset=UTF-8");
        header.put("Accept", "application/json");
        header.put("st", loginInfo.getSt());
        header.put("tid", loginInfo.getTenantVO().getTenantid().toString());
        return header;
    }

    private static String upFileUrl(String dataId) {
        String url = null;
        try {
            String baseUrl = AppData.getInstance().getUrl(CSC_MODULE);
            // With base B and id 5 this gives
            // Bm/csc_m/CSC_TASK_ITEM_M/attachUploadFastdfs_allowAccess?dataId=5. If getUrl throws,
            // null is returned.
            url = String.format("%sm/%s/%s/attachUploadFastdfs_allowAccess?dataId=%s", baseUrl, CSC_MODULE, FUNC_CSC_ITEM, dataId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static JSONArray updateFileUpSuccess(String taskItemId, String fjId, String path) {
        JSONArray arr = new JSONArray();
        if (taskItemId != null && !taskItemId.equals("")) {
            String pathLiteral = path == null ? null : path.replace("'", "''");
            // Single quotes in the path are doubled to fit a SQL string. The path plus a comma
            // goes in front of the stored list, and IFNULL turns a null column into empty: path
            // b.jpg over a.jpg, gives b.jpg,a.jpg,.
            String faultSql = String.format("update csc_fault set fault_img= '%s,' || IFNULL(fault_img, ''), local_up_flag='uploading' where task_item_id=%s;", pathLiteral, taskItemId);
            String itemSql = String.format("update csc_task_item set task_item_img= '%s,' || IFNULL(task_item_img, ''), local_up_flag='uploading' where task_item_id=%s;", pathLiteral, taskItemId);
            arr.add(faultSql);
            arr.add(itemSql);
        }

        // An empty or null id skips its statements, so two empty ids yield an empty array.
        if (fjId != null && !fjId.equals("")) {
            arr.add(String.format("update csc_fj_app set local_up_flag = 'uploaded' where csc_fj_id=%s;", fjId));
        }
        return arr;
    }

    public static Map getUploadOption(String filePath, String dataId) {
        Map option = new HashMap();
        String realPath;
        if (filePath.startsWith("file://")) {
            realPath = filePath.replace("file://", "");
        } else {
            realPath = filePath;
        }
        option.put("attachName", "file");
        option.put("filePath", realPath);
        option.put("url", upFileUrl(dataId));
        option.put("header", getHeader());
        return option;
    }

    public static JSONObject toPostListVo(JSONArray vo) {
        // Null is treated as an empty list; [x, y] becomes {children: {faultVoLs: [{vo: x}, {vo:
        // y}]}}.
        if (vo == null) {
            vo = new JSONArray();
        }
        JSONArray faultVoLs = new JSONArray();
        for (int i = 0; i < vo.size(); i++) {
            JSONObject object = new JSONObject();
            object.put("vo", vo.get(i));
            faultVoLs.add(object);
        }
        JSONObject children = new JSONObject();
        children.put("faultVoLs", faultVoLs);
        JSONObject body = new JSONObject();
        body.put("children", children);
        return body;
    }
}
