/*
 * Reads two flags from setaction-app-data.properties and schedules the matching periodic jobs on
 * the shared HdSchedule; clean cancels them.
 */
package com.dalvomex.hap.fv.simpleSchedule;

import android.content.Context;

import com.dalvomex.hap.fv.simpleSchedule.job.BluetoothCtrlTzJobInfo;
import com.dalvomex.hap.fv.simpleSchedule.job.cscjob.CscJobInfo;
import com.dalvomex.hap.fv.utils.PropertiesUtils;

import java.util.concurrent.TimeUnit;

public class HdScheduleBuild {

    public static void build(Context context) {
        HdSchedule schedule = HdSchedule.getInstance();
        //判断是否需要,csc上传任务
        Boolean cscUpload = Boolean.valueOf(PropertiesUtils.getProperty(context, "setaction-app-data.properties",
                "csc_schedule_upload"));
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing key leaves
        // the job off. The first run comes after 60 s, then one every 90 s.
        if(cscUpload ) {
            schedule.scheduleAtFixedRate(new CscJobInfo(context), 60 * 1000, 90 * 1000, TimeUnit.MILLISECONDS);
        }
        Boolean bluetoothCtrlTz = Boolean.valueOf(PropertiesUtils.getProperty(context, "setaction-app-data.properties",
                "bluetooth_ctrl_tz"));
        if(bluetoothCtrlTz){
            // Building this job starts Bluetooth scanning right away; uploads begin after 6 s,
            // then repeat every 9 s.
            schedule.scheduleAtFixedRate(new BluetoothCtrlTzJobInfo(context), 6 * 1000, 9 * 1000, TimeUnit.MILLISECONDS);
        }

    }

    public static void clean(){
        HdSchedule.getInstance().clean();
    }

}
