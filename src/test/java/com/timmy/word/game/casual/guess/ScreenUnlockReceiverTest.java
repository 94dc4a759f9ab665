/*
 * Checks ScreenUnlockReceiver, which LocalService registers for ACTION_USER_PRESENT. An unlock
 * posts a reminder under id 10099 only in certain local hours, at most once a day per hour window.
 * Each service creation registers one receiver. Messages written by index join the rotation that
 * reminders come from. localHourIs shifts the default time zone so that the current moment reads
 * as a chosen local hour.
 */
package com.timmy.word.game.casual.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScreenUnlockReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that restoreZone can undo localHourIs, which changes the default time zone for the
     * whole JVM.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();
    private NotificationManager notificationManager;
    private ServiceController<LocalService> service;

    @Before
    public void startService() {
        // Clearing the singleton before the service is created gives each test a fresh receiver
        // with a fresh message rotation.
        ReflectionHelpers.setStaticField(ScreenUnlockReceiver.class, "m_instance", null);
        service = Robolectric.buildService(LocalService.class).create();
        notificationManager = app.getSystemService(NotificationManager.class);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(defaultZone);
    }

    // Sets the default time zone so that the local hour is now the given one.
    private static void localHourIs(int hour) {
        // The offset is the wanted hour minus the UTC hour, wrapped into the range -11 to 12. At
        // 20:00 UTC, a wanted hour of 16 gives floorMod(7, 24) - 11 = -4. At 02:00 UTC it gives
        // floorMod(25, 24) - 11 = -10, which is 16:00 of the previous day.
        int offset = Math.floorMod(hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 11, 24) - 11;
        // %+03d writes a sign and two digits, so -4 becomes GMT-04:00, a custom zone id that
        // TimeZone parses.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private Notification unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // Null means nothing was posted under the reminder's id.
        return shadowOf(notificationManager).getNotification(10099);
    }

    @Test
    public void unlockInAWindowPostsOneReminderThatDay() {
        localHourIs(16);

        Notification reminder = unlock();

        assertNotNull(reminder);
        List<ScreenUnlockReceiver.NotificationContent> rotation =
                ReflectionHelpers.getField(ScreenUnlockReceiver.GetInstance(), "m_notificationMsg");
        // The reminder must match one rotation entry as a whole: title, text and action title
        // together.
        assertTrue(rotation.stream().anyMatch(msg -> msg.m_title.equals(reminder.extras.getString(Notification.EXTRA_TITLE))
                && msg.m_content.equals(reminder.extras.getString(Notification.EXTRA_TEXT))
                && msg.m_callbackTitle.equals(reminder.actions[0].title.toString())));
        assertEquals(1, reminder.actions.length);
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // The window's key in gameDayRecord holds the day of year on which the window last fired,
        // read in the shifted zone.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR),
                app.getSharedPreferences("gameDayRecord", Context.MODE_PRIVATE).getInt("day16_17", 0));

        // With the reminder gone, a second unlock in the same window still posts nothing. So the
        // once-a-day limit rests on the stored day, not on the notification still showing.
        notificationManager.cancel(10099);
        assertNull(unlock());
    }

    @Test
    public void aRecreatedServiceListensForUnlocksOnce() {
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        service.destroy();
        // Destroying the service unregisters the receiver, and a new service registers exactly one
        // again.
        assertTrue(shadowOf(app).getReceiversForIntent(unlock).isEmpty());

        Robolectric.buildService(LocalService.class).create();
        assertEquals(1, shadowOf(app).getReceiversForIntent(unlock).size());
    }

    @Test
    public void unlockOutsideTheWindowsPostsNothing() {
        localHourIs(15);

        assertNull(unlock());
    }

    @Test
    public void writtenMessagesJoinTheRotationOncePerIndex() {
        ScreenUnlockReceiver receiver = ScreenUnlockReceiver.GetInstance();
        // Index 1 is already taken, so this message is skipped. Index 6 is new, so that message is
        // added.
        receiver.WriteNotificationContent(1, "Duplicate", "Not added", "No");
        receiver.WriteNotificationContent(6, "Sixth", "Added", "Play");

        List<String> posted = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // This test sets no local hour, so SendNotification must post whatever the hour is.
            // Six sends with six distinct titles show that no message repeats within six sends.
            receiver.SendNotification();
            posted.add(shadowOf(notificationManager).getNotification(10099).extras.getString(Notification.EXTRA_TITLE));
        }

        assertTrue(posted.contains("Sixth"));
        assertFalse(posted.contains("Duplicate"));
        assertEquals(6, new HashSet<>(posted).size());
    }
}
