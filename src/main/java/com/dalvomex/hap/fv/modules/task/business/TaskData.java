/*
 * Task record read from the task list response; task_card and task_catg_name have getters only.
 * generalPageJump builds a Weex page URL and opens it through WXPageNavigator. When url is empty,
 * the URL comes from WeexPageMapping's pattern for the task's module and function with the detail
 * page, and centerid and dataid are appended.
 */
package com.dalvomex.hap.fv.modules.task.business;

import android.content.Context;
import android.text.TextUtils;

import com.dalvomex.hap.fv.weex.WXPageNavigator;
import com.dalvomex.hap.fv.weex.WeexPageMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * A pending task: its module and function, texts, card and ids; generalPageJump opens its page.
 */
public class TaskData {
    private String moudlecode;
    private String mfunccode;
    private String task_title;
    private String task_detail;
    private String task_card;
    private String task_catg_name;
    private String centerid;
    private long dataid;
    private String url;

    /**
     * Opens the task's Weex page: its url when it has one, else its module's and function's
     * detail page for its ids.
     */
    public void generalPageJump(Context context) {
        String pageUrl = url;
        // isEmpty covers both null and "", so either one falls back to the mapped detail page.
        if (TextUtils.isEmpty(pageUrl)) {
            // The ids are appended with "&" and are not encoded. For example, centerid c and
            // dataid 42 give "...&centerid=c&dataid=42", and a null centerid is written as the
            // text null.
            pageUrl = WeexPageMapping.getWXPageUrl(context, moudlecode, mfunccode, "detail")
                    + "&centerid=" + centerid + "&dataid=" + dataid;
        }
        // Only "url" is put, so the page opens with no options extra.
        Map<String, Object> params = new HashMap<>();
        params.put("url", pageUrl);
        WXPageNavigator.startWXPageActivity(context, params);
    }

    public String getMoudlecode() {
        return moudlecode;
    }

    public void setMoudlecode(String moudlecode) {
        this.moudlecode = moudlecode;
    }

    public String getMfunccode() {
        return mfunccode;
    }

    public void setMfunccode(String mfunccode) {
        this.mfunccode = mfunccode;
    }

    public String getTask_title() {
        return task_title;
    }

    public void setTask_title(String task_title) {
        this.task_title = task_title;
    }

    public String getTask_detail() {
        return task_detail;
    }

    public void setTask_detail(String task_detail) {
        this.task_detail = task_detail;
    }

    public String getTask_card() {
        return task_card;
    }

    public String getTask_catg_name() {
        return task_catg_name;
    }

    public String getCenterid() {
        return centerid;
    }

    public void setCenterid(String centerid) {
        this.centerid = centerid;
    }

    public long getDataid() {
        return dataid;
    }

    public void setDataid(long dataid) {
        this.dataid = dataid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
