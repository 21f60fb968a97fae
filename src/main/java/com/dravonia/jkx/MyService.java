package com.dravonia.jkx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * 用   途： 后台保活服务
 * Started by AppManager.onStop when every activity has stopped while connected, with extra
 * "activity_name" (the top activity's local class name); stopped when the app comes back. On API 26
 * and up it runs in the foreground, with a notification that brings that screen back.
 */
public class MyService extends Service {

    private static final String CHANNEL_ID = "jkx_keep_alive";
    private static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "后台运行", NotificationManager.IMPORTANCE_LOW));

            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("正在后台运行，点击返回");

            String name = intent == null ? null : intent.getStringExtra("activity_name");
            if (name != null) {
                Intent back = new Intent();
                back.setClassName(this, getPackageName() + "." + name);
                back.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                builder.setContentIntent(PendingIntent.getActivity(this, 0, back,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            startForeground(NOTIFICATION_ID, builder.build());
        }
        return START_NOT_STICKY;
    }
}
