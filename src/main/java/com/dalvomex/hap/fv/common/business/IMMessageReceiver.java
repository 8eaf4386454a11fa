/*
 * Handles the broadcast sent when a task notification is clicked. It parses the JSON in the
 * content extra into a TaskData and lets that object open the matching page.
 */
package com.dalvomex.hap.fv.common.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvomex.hap.fv.modules.task.business.TaskData;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing action becomes empty, so the comparison below cannot throw.
        String action = intent.getAction() == null ? "" : intent.getAction();
        if (action.equals(context.getPackageName() + ".TASK_MESSAGE_CLICKED")) {
            try {
                String message = intent.getStringExtra("content");
                JSONObject jsonMessage = new JSONObject(message); //{"moduleCode":"hapjwqrw","functionCode":"PHD_JWQRW_RWLB_MW_M","params":"","content":"您有一份巡检计划在等待确认，需要您现在处理吗？","url":""}
                TaskData data = new TaskData();

                // optString and optLong give empty text or 0 for absent keys, so these fields
                // tolerate missing data.
                data.setMoudlecode(jsonMessage.optString("moduleCode"));
                data.setMfunccode(jsonMessage.optString("functionCode"));
                data.setTask_title(jsonMessage.optString("title"));
                data.setTask_detail(jsonMessage.optString("content"));
                data.setCenterid(jsonMessage.optString("centerID"));
                data.setDataid(jsonMessage.optLong("dataID"));
                // url uses getString, so a message without it throws JSONException and no page is
                // opened.
                data.setUrl(jsonMessage.getString("url"));

                data.generalPageJump(context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
