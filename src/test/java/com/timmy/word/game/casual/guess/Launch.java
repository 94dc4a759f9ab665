/*
 * Prints, rather than asserts, what app start produces: the ongoing notification's title and its
 * banner's resource name, the unlock reminder if one was posted, and the result of the referrer
 * lookup. It launches the activity, creates the service from the intent the activity started, then
 * sends a screen-unlock broadcast.
 */
package com.timmy.word.game.casual.guess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.prisanex.hd.bingo.cool.GoogleReferrerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

// The app's start under Robolectric, its Android host here: mvn -q test -Dtest=Launch
// [-Dplay.install_referrer=URL] (installed from the Play Store with that referrer). TZ picks the local hour.
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // With the property set, the Play Store is installed and named as this app's installer, so
        // the client connects and the helper stores that referrer. Without the property the lookup
        // ends with nothing stored.
        if (System.getProperty("play.install_referrer") != null) {
            PackageInfo playStore = new PackageInfo();
            playStore.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(playStore);
            shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        }

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric only records startService calls and does not run the service, so the service
        // is created here from the recorded intent.
        LocalService service = Robolectric.buildService(LocalService.class, started).create().get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        View banner = ongoing.bigContentView.apply(app, null);
        System.out.println("Ongoing notification: " + ongoing.extras.getString(Notification.EXTRA_TITLE)
                + " [" + app.getResources().getResourceEntryName(banner.getId()) + "]");

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // The broadcast is delivered on the main looper. Idling the looper runs the receiver
        // before the reminder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10099);
        if (reminder == null) {
            System.out.println("Unlock reminder: none posted at local hour " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        } else {
            System.out.println("Unlock reminder: " + reminder.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + reminder.extras.getString(Notification.EXTRA_TEXT) + " | " + reminder.actions[0].title);
        }

        GoogleReferrerHelper referrer = GoogleReferrerHelper.GetInstance();
        System.out.println("Install referrer lookup complete: " + referrer.IsBuildComplete()
                + "; stored referrer: \"" + referrer.GetInstallReferrer(app) + "\"");
    }
}
