/*
 * Checks app start in Robolectric. Launching UnityPlayerActivity must start LocalService and run
 * the referrer lookup. The service must go to the foreground with an ongoing notification whose
 * expanded banner opens the game. CancelNotifaction must take the service out of the foreground
 * and remove that notification.
 */
package com.timmy.word.game.casual.guess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import com.prisanex.hd.bingo.cool.GoogleReferrerHelper;
import com.unity3d.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchingTheActivityStartsTheServiceAndTheReferrerLookup() {
        // setup takes the activity through create, start and resume, so onCreate starts the
        // service and the lookup.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();

        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No Play Store package is installed here, so the lookup completes without a referrer.
        assertTrue(GoogleReferrerHelper.GetInstance().IsBuildComplete());
        assertFalse(GoogleReferrerHelper.GetInstance().IsCompileInstallReferrer(app));
    }

    @Test
    public void serviceShowsOngoingNotificationWhoseBannerOpensTheGame() {
        LocalService service = Robolectric.buildService(LocalService.class).create().get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Help poor woman Now!", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // bigContentView is a RemoteViews. apply inflates it into a real view, so a click on
        // R.id.toolbar can be performed and its pending intent sent.
        View banner = notification.bigContentView.apply(app, null);
        banner.findViewById(R.id.toolbar).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // Masking keeps only these two flags, so any other flags on the intent cannot fail the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK,
                opened.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Test
    public void cancelNotificationLeavesTheForeground() {
        LocalService service = Robolectric.buildService(LocalService.class).create().get();

        service.CancelNotifaction();

        assertTrue(shadowOf(service).isForegroundStopped());
        // Nothing may remain posted under id 1 once the service leaves the foreground.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
    }
}
