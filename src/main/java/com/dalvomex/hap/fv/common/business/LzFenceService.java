/*
 * Polls a fence-status endpoint for the euid passed in the start intent and opens LzFenceDialog
 * when the device enters a danger zone. onStartCommand reads baseUrl and euId, replaces any
 * running timer, and schedules a task that builds the Retrofit interface and requests the status
 * every 30 s. inDanger is shared between polls and makes the dialog appear once per entry into
 * danger rather than on every poll. onDestroy cancels the timer.
 */
package com.dalvomex.hap.fv.common.business;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvomex.hap.fv.common.ui.LzFenceDialog;
import com.dalvomex.hap.plugin.android.netkit.NetKit;
import com.dalvomex.hap.plugin.android.netkit.NetKitCallBack;

import java.util.Timer;
import java.util.TimerTask;

public class LzFenceService extends Service {
    /**
     * True after a danger response; only success responses change it.
     */
    boolean inDanger = false;
    Timer timer;
    TimerTask timerTask;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String baseUrl = intent.getStringExtra("baseUrl");
        final String euId = intent.getStringExtra("euId");

        // Cancelling the previous timer keeps a repeated start command from running two poll
        // loops; the new extras take over.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                LzFenceInterface fenceInterface = NetKit.getInstance().createInterface(baseUrl
                        , LzFenceInterface.class);
                // The response is read as a LzFenceStatus directly, not wrapped in ResultData.
                NetKit.getInstance().actionWithoutRestJson(fenceInterface.gotLzFenceStatus(euId), new NetKitCallBack<LzFenceStatus>() {
                    @Override
                    public void success(@Nullable LzFenceStatus data) {
                        // Any other zone, a null body or a null zoneType resets inDanger, so the next
                        // danger poll shows the dialog again. Warnings and errors leave inDanger
                        // unchanged.
                        if (data != null && data.getZoneType() != null && data.getZoneType().equals("danger")) {
                            if (!inDanger) {
                                Intent dialogIntent = new Intent(LzFenceService.this, LzFenceDialog.class);
                                // Starting an activity from a Service context needs
                                // FLAG_ACTIVITY_NEW_TASK.
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(dialogIntent);
                            }
                            inDanger = true;
                        } else {
                            inDanger = false;
                        }
                    }

                    @Override
                    public void warning(@Nullable LzFenceStatus data, Integer status, @NonNull String message, String messageLevel) {

                    }

                    @Override
                    public void error(Throwable e) {

                    }

                });
            }
        };
        // The first poll comes 30 s after each start command, then every 30 s.
        timer.schedule(timerTask, 30000, 30000);

        // A restart after the process is killed gets the same intent again, never a null one.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
