/*
 * Reports whether a WORKING task still has a station that is not yet marked arrived. It queries
 * the hapcsc database through SqliteUtil for at most one such row.
 */
package com.dalvomex.hap.fv.common.business;

import android.database.SQLException;

import com.dalvomex.hap.fv.utils.SqliteUtil;
import com.dalvomex.hap.plugin.android.alarm.AlarmTask;
import com.dalvomex.hap.plugin.android.alarm.AlarmTaskChecker;

import java.util.List;

public class AlarmTaskCscChecker implements AlarmTaskChecker {
    public final String CSC_MODULE = "hapcsc";
    @Override
    public boolean doCheck(AlarmTask task) {
        // Starts true, so a SQLException swallowed below still reports work in progress; only an
        // empty result sets it to false.
        boolean hasWorking = true;
        try {
            List data = SqliteUtil.executeQuery(task.getContext(), CSC_MODULE, "select task_station_id as num from csc_task_station where is_arrive!='1' AND task_id in (SELECT task_id FROM csc_task WHERE task_status='WORKING') LIMIT 1");

            if (data.size() == 0) {
                hasWorking = false;
            }
        } catch (SQLException e) {
            //SqliteUtil.executeQuery 调用失败，不作处理
        }
        return hasWorking;
    }
}
