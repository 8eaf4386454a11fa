/*
 * Runs as an unbound Android service that calls MoonsMobileUtil.closeMoonsmobile with the
 * application context at three points: on creation, but only when no running process carries this
 * app's package name; on every start request; and on destruction. The process check goes through
 * isRunningProcess against ActivityManager's list. getProcessName separately reads the current
 * process name from the kernel's per-process cmdline file.
 */
package com.dalvomex.hap.fv.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalvomex.hap.fv.utils.MoonsMobileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * 保活服务
 */
public class KillLifeMonitorService extends Service {

    private static final String TAG = "KeepLifeService";
    private ActivityManager mActivityManager;
    private String mPackName;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        mPackName = getPackageName();
        // The default process of an app is named after its package, so this asks whether that
        // process appears among those ActivityManager reports.
        if (!isRunningProcess(mActivityManager, mPackName)) {
            MoonsMobileUtil.closeMoonsmobile(getApplicationContext());
        }
    }

    public static String getProcessName() {
        try {
            // cmdline holds the name followed by NUL bytes, and trim strips them because it
            // removes every character at or below a space. An unreadable file, or an empty one
            // where readLine gives null, lands in the catch and yields null.
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                return reader.readLine().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isRunningProcess(ActivityManager activityManager, String processName) {

        // A missing manager, or a null process list, counts as not running.
        if (activityManager == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        boolean isRunning = false;
        //运行的进程集合
        if (runningAppProcesses != null) {
            //判断列表中是否存在对应的进程
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (TextUtils.equals(runningAppProcessInfo.processName, processName)) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MoonsMobileUtil.closeMoonsmobile(getApplicationContext());
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        MoonsMobileUtil.closeMoonsmobile(getApplicationContext());
        super.onDestroy();
    }
}
