/*
 * Wraps a Context to post push notifications through the system NotificationManager. On API 26 and
 * later, setChannel registers a high-importance channel whose id is the package name plus
 * CHANNEL_ID, and getNotification builds against that same id, so setChannel should run before
 * notifications are posted there. getNotification returns a Builder that the caller may adjust
 * before passing it to notify with an id. The two settings methods open system notification
 * screens only when some activity resolves the intent.
 */
package com.dalvomex.hap.plugin.android.fusionPush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;

import static android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS;
import static android.provider.Settings.EXTRA_APP_PACKAGE;

public class NotificationHelper extends ContextWrapper {

    /**
     * Read only through getNotificationManager, which fills it on first use.
     */
    private NotificationManager mNotificationManager;

    private NotificationChannel mNotificationChannel;

    /**
     * A suffix, not a full id: it is appended to the package name, so package com.x gives channel
     * com.x.fusionPush.
     */
    public static final String CHANNEL_ID = ".fusionPush";

    private static final String CHANNEL_NAME = "推送消息";

    private static final String CHANNEL_DESCRIPTION = "请打开通知权限 否则将无法收到消息推送";

    public NotificationHelper(Context base) {
        super(base);
    }

    public void setChannel() {
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            mNotificationChannel = new NotificationChannel(getPackageName() + CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mNotificationChannel.setDescription(CHANNEL_DESCRIPTION);
            getNotificationManager().createNotificationChannel(mNotificationChannel);
        }
    }


    public Builder getNotification(String title, String content, int smallIcon,
                                   PendingIntent pendingIntent) {
        Builder builder;
        if (VERSION.SDK_INT >= VERSION_CODES.O) {
            builder = new Builder(this, getPackageName() + CHANNEL_ID);
        } else {
            // Channels do not exist before API 26, so the channel-less constructor is used.
            builder = new Builder(this);

        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(smallIcon);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        // On API 26 and later the channel's importance governs, so priority is set only for older
        // versions.
        if (VERSION.SDK_INT < VERSION_CODES.O) {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }
        // DEFAULT_ALL turns on the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        return builder;
    }

    public void notify(int id, Builder builder) {
        // Does nothing when the service is unavailable.
        if (getNotificationManager() != null) {
            getNotificationManager().notify(id, builder.build());
        }
    }

    public void openChannelSetting(String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);

        // Starting an intent that no activity handles would throw ActivityNotFoundException, so
        // the intent is resolved first.
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(intent);
        }
    }


    public void openNotificationSetting() {
        Intent intent = new Intent(ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(EXTRA_APP_PACKAGE, getPackageName());
        if (getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivity(intent);
        }
    }


    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

}
