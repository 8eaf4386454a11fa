/*
 * Runs one CscUpload, built once from the context, and calls its uploadTasks on every scheduled
 * run of this job.
 */
package com.dalvomex.hap.fv.simpleSchedule.job.cscjob;

import android.content.Context;

import com.dalvomex.hap.fv.simpleSchedule.HdJobInfo;

public class CscJobInfo extends HdJobInfo{

    private Context context;
    private CscUpload cscUpload;

    public CscJobInfo(Context context) {
        this.context = context;
        this.cscUpload = new CscUpload(context);
    }

    @Override
    protected void execute() {
        cscUpload.uploadTasks();
    }
}
