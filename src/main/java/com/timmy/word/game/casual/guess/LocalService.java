/*
 * A foreground service that keeps an ongoing, non-dismissable notification with a custom layout,
 * and owns the screen-unlock listener for as long as it lives. onCreate posts the foreground
 * notification first, then hands itself to the ScreenUnlockReceiver singleton, which registers its
 * broadcast receiver on this service. onDestroy releases that receiver before the superclass tears
 * down. Tapping the layout's toolbar view opens UnityPlayerActivity.
 */
package com.timmy.word.game.casual.guess;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.unity3d.player.R;

public class LocalService extends Service {

    private boolean isScreenOn = true;
    @Override
    public IBinder onBind(Intent intent) {
        // Binding isn't supported, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ShowNotification();
        // The receiver is registered through this service's context, so it must be released in
        // onDestroy.
        ScreenUnlockReceiver.GetInstance().Initialize(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering happens before super.onDestroy, while the service context is still usable.
        ScreenUnlockReceiver.GetInstance().Release();
        super.onDestroy();
    }

    public void ShowNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        builder.setOngoing(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setContentTitle("Help poor woman Now!");
        builder.setSmallIcon(R.drawable.icon_64);
        RemoteViews remoteViews;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is this class's name, at low importance. Creating an existing channel
            // again doesn't change its importance.
            NotificationChannel channel = new NotificationChannel(getClass().getName(), getClass().getSimpleName(), NotificationManager.IMPORTANCE_LOW );
            channel.setShowBadge(false);
            if(null != notificationManager) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(getClass().getName());
            remoteViews = new RemoteViews(getPackageName(), R.layout.tools_bar_layout);
        }
        else {
            remoteViews = new RemoteViews(getPackageName(), R.layout.tools_bar_layout);
        }
        // The big custom view is tried first; if that throws, the same views become the normal
        // content view.
        try{
            builder.setCustomBigContentView(remoteViews);
        }
        catch (Throwable e)
        {
            builder.setContent(remoteViews);
        }

        // The click intent is attached to the same RemoteViews object before build, so the built
        // notification includes it.
        AddClickIntent(remoteViews);
        Notification notification = builder.build();
        // These flags replace whatever flags the builder set, so the notification can't be cleared
        // by the user.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        startForeground(1, notification);
    }

    private void AddClickIntent(RemoteViews remoteView)
    {
        // The uptime is truncated to int, giving each call a different request code.
        int requestCode = (int) SystemClock.uptimeMillis();
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        remoteView.setOnClickPendingIntent(R.id.toolbar, contentPendingIntent);
    }

    public void CancelNotifaction() {
        // This removes the notification, but the service keeps running.
        stopForeground(true);
    }

}
