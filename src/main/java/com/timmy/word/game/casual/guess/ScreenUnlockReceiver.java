/*
 * A process-wide singleton, driven by LocalService, that listens for screen broadcasts. When the
 * user unlocks the device, it posts a rotating engagement notification, at most once per day in
 * each of four hour windows. Initialize must come first: it stores the service, registers the
 * receiver on it and fills the message list. Release unregisters the receiver and clears the
 * service. The receiver reads the local hour and day of year, picks a window, and compares the day
 * against the one saved in "gameDayRecord". If they differ, it calls SendNotification, which
 * advances a static index through the messages.
 */
package com.timmy.word.game.casual.guess;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScreenUnlockReceiver {

    /**
     * Null before Initialize and after Release, yet the receiver and SendNotification both
     * dereference it.
     */
    private LocalService m_mainService = null;
    /**
     * Kept across Initialize calls for the life of the process. Duplicate indexes are ignored, so
     * repeated initialization doesn't grow the list.
     */
    private List<NotificationContent> m_notificationMsg = null;

    /**
     * Incremented before use, so the first notification shows the second entry. With five messages
     * the index runs 1, 2, 3, 4, 0, 1, and so on.
     */
    private static int m_notifiIndex = 0;
    private static ScreenUnlockReceiver m_instance = null;
    public static ScreenUnlockReceiver GetInstance()
    {
        if(m_instance == null)
        {
            m_instance = new ScreenUnlockReceiver();
        }
        return m_instance;
    }

    public void Initialize(LocalService mainService)
    {
        m_mainService = mainService;
        final IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        theFilter.addAction(Intent.ACTION_USER_PRESENT);
        theFilter.setPriority(Integer.MAX_VALUE);
        // Registered on the service's context, so Release must unregister it through that same
        // context.
        m_mainService.registerReceiver(receiver, theFilter);
        if(m_notificationMsg == null)
        {
            m_notificationMsg = new ArrayList<>();
        }
        InitializeNotificationContent();
    }

    public void Release()
    {
        // Release must follow Initialize exactly once. A second call finds m_mainService null and
        // throws.
        m_mainService.unregisterReceiver(receiver);
        m_mainService = null;
    }

    public int GetTodayDayInYear()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The result ranges from 1 to 366, so the stored default of 0 never matches. The first
        // unlock in a window therefore always notifies.
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    public int GetHourInDay()
    {
        Calendar calendar = Calendar.getInstance();
        // A new Calendar already holds the current time. The hour is local, from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    // On unlock, shows at most one notification per day in each of the hour windows below.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            int hourData = GetHourInDay();
            int dayInYear = GetTodayDayInYear();
            // Screen on and screen off are received, but nothing is done for them; only an unlock
            // can notify.
            if (Intent.ACTION_SCREEN_ON.equals(action)) {

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {

                // Example: an unlock at 13:45 on day 100, with day13_14 stored as 99, notifies and
                // stores 100. Another unlock at 13:50 then reads 100 and is skipped. Unlocks in
                // hours outside 13, 16, 19 and 21 do nothing.
                if(hourData >= 13 && hourData < 14) {
                    SharedPreferences sharedPreferences = m_mainService.getApplicationContext().getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE);
                    int lastValue = sharedPreferences.getInt("day13_14", 0);
                    if (lastValue != dayInYear) {
                        SendNotification();
                        SharedPreferences.Editor editor = m_mainService.getApplicationContext().getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE).edit();
                        editor.putInt("day13_14", dayInYear);
                        // commit saves the day synchronously, so the next unlock in the same
                        // window reads the new value.
                        editor.commit();
                    }
                }
                else if(hourData >= 16 && hourData < 17) {
                    SharedPreferences sharedPreferences = m_mainService.getApplicationContext().getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE);
                    int lastValue = sharedPreferences.getInt("day16_17", 0);
                    if (lastValue != dayInYear) {
                        SendNotification();
                        SharedPreferences.Editor editor = m_mainService.getApplicationContext().getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE).edit();
                        editor.putInt("day16_17", dayInYear);
                        editor.commit();
                    }
                }
                else if(hourData >= 19 && hourData < 20) {
                    SharedPreferences sharedPreferences = m_mainService.getApplicationContext().getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE);
                    int lastValue = sharedPreferences.getInt("day19_20", 0);
                    if (lastValue != dayInYear) {
                        SendNotification();
                        SharedPreferences.Editor editor = m_mainService.getApplicationContext().getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE).edit();
                        editor.putInt("day19_20", dayInYear);
                        editor.commit();
                    }
                }
                else if(hourData >= 21 && hourData < 22) {
                    SharedPreferences sharedPreferences = m_mainService.getApplicationContext().getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE);
                    int lastValue = sharedPreferences.getInt("day21_22", 0);
                    if (lastValue != dayInYear) {
                        SendNotification();
                        SharedPreferences.Editor editor = m_mainService.getApplicationContext().getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE).edit();
                        editor.putInt("day21_22", dayInYear);
                        editor.commit();
                    }
                }

            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

            }
        }

    };

    protected void SendNotification() {
        NotificationManager notificationManager = (NotificationManager)m_mainService.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent contentIntent = new Intent(m_mainService, UnityPlayerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, updated each time.
        PendingIntent pending = PendingIntent.getActivity(m_mainService, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel is separate from LocalService's, uses this class's name as its id, and
            // has high importance.
            NotificationChannel channel = new NotificationChannel(getClass().getName(), getClass().getSimpleName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            if(null != notificationManager) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // On O and later the builder is tied to the channel just created; older versions have
            // no channels.
            builder = new NotificationCompat.Builder(m_mainService, getClass().getName());
        }
        else{
            builder = new NotificationCompat.Builder(m_mainService);
        }

        // A null or empty list sends nothing and leaves the index unchanged.
        if( m_notificationMsg != null && m_notificationMsg.size() > 0) {
            // Rotate through the messages, one per notification
            m_notifiIndex += 1;
            // Wraps back to 0 once the index passes the last message.
            if (m_notifiIndex >= m_notificationMsg.size()) {
                m_notifiIndex = 0;
            }
            try {
                if (m_notificationMsg != null && m_notificationMsg.size() > 0) {
                    NotificationContent msg = m_notificationMsg.get(m_notifiIndex);
                    if (msg != null) {
                        builder.setContentTitle(msg.m_title);
                        builder.setContentText(msg.m_content);
                        builder.setSmallIcon(R.drawable.icon_64);
                        builder.setWhen(System.currentTimeMillis());
                        builder.setAutoCancel(true);

                        builder.addAction(R.drawable.icon_64, msg.m_callbackTitle, pending);

                        builder.setContentIntent(pending);
                        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                        // The fixed id 10099 makes each new notification replace the one already
                        // shown. Any exception in this block is swallowed and nothing is posted.
                        notificationManager.notify(10099, builder.build());
                    }
                }
            } catch (Throwable e) {
            }
        }

    }

    /**
     * An inner class, so each instance is tied to the singleton that created it.
     */
    public class NotificationContent {
        public int m_index;
        public String m_content;
        public String m_callbackTitle;
        public String m_title;
    }

    /**
     * Deduplicates by index: the first write for an index wins, and later calls with the same
     * index don't change its text.
     */
    public void WriteNotificationContent(int index, String title, String message, String callbackTitle)
    {
        if(m_notificationMsg == null)
        {
            m_notificationMsg = new ArrayList<>();
        }
        boolean inNeedAppend = true;
        for(int i = 0; i < m_notificationMsg.size(); i++) {
            if(m_notificationMsg.get(i).m_index == index) {
                inNeedAppend = false;
                break;
            }
        }
        if(inNeedAppend)
        {
            NotificationContent msg = new NotificationContent();
            msg.m_index = index;
            msg.m_content = message;
            msg.m_title = title;
            msg.m_callbackTitle = callbackTitle;
            m_notificationMsg.add(msg);
        }

    }

    /**
     * Adds five messages with indexes 1 to 5, in call order, which is the order the rotation
     * cycles through.
     */
    public void InitializeNotificationContent() {
        WriteNotificationContent(1, "Few \ud83d\udcb0 Ready", "A new \ud83d\udcb0 challenge puzzle has been filled with \u2b50, conquer \ud83d\udc7e it.", "Start Game!");
        WriteNotificationContent(2, "Many \ud83e\ude99 Ready", "Time to collect your \ud83e\ude99. Let's start NOW!", "Collect Now!");
        WriteNotificationContent(3, "Daily Task Not Complete", "You forget complete daily task, start task and win \ud83e\ude99.", "Complete Now!");
        WriteNotificationContent(4, "\ud83d\udcb5 \ud83d\udcb5 \ud83d\udcb5", "The new game instance update! Pass it and win \ud83d\udcb5.", "Start Game!");
        WriteNotificationContent(5, "\ud83d\udeab \ud83d\udeab \ud83d\udeab", "\ud83d\udeab Your friends pass 1000 levels and SEND challenge to you!", "Receive Challenge!");
    }
}
