/*
 * Checks what GoogleReferrerHelper stores once start runs in three cases: an install from the Play
 * Store, an install from another installer, and a device with no Play Store. Each test builds a
 * fresh helper and puts the referrer URL in the system property that the install referrer client
 * reads. installedBy adds the Play Store package, so the client can connect, and names this app's
 * installer.
 */
package com.prisanex.hd.bingo.cool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleReferrerHelperTest {

    private static final String PLAY_STORE = "com.android.vending";
    private static final String REFERRER = "utm_source=word_test&utm_medium=unit";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newHelper() {
        // Clearing the singleton field makes the next GetInstance build a new helper, so no test
        // sees a lookup that an earlier test started.
        ReflectionHelpers.setStaticField(GoogleReferrerHelper.class, "instance", null);
        System.setProperty("play.install_referrer", REFERRER);
    }

    @After
    public void clearReferrer() {
        // Cleared so that tests in other classes running in the same JVM find no referrer.
        System.clearProperty("play.install_referrer");
    }

    private void installedBy(String installer) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PLAY_STORE;
        shadowOf(app.getPackageManager()).installPackage(playStore);
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), installer, installer);
    }

    @Test
    public void installFromThePlayStoreStoresItsReferrer() {
        installedBy(PLAY_STORE);

        GoogleReferrerHelper.GetInstance().start(app);

        assertEquals(PLAY_STORE, GoogleReferrerHelper.GetInstance().getInstallerPackagename(app));
        assertEquals(REFERRER, GoogleReferrerHelper.GetInstance().GetInstallReferrer(app));
        assertTrue(GoogleReferrerHelper.GetInstance().IsCompileInstallReferrer(app));
    }

    @Test
    public void installFromElsewhereStoresNotGp() {
        // The Play Store is still installed, so the client connects. Only the installer differs,
        // and for that the helper stores not_gp instead of the referrer.
        installedBy("com.example.sideloader");

        GoogleReferrerHelper.GetInstance().start(app);

        assertEquals("not_gp", GoogleReferrerHelper.GetInstance().GetInstallReferrer(app));
    }

    @Test
    public void withoutThePlayStoreTheLookupEndsWithNothingStored() {
        // Without installedBy the Play Store package is absent and the connection fails. The
        // lookup still counts as complete but stores an empty referrer.
        GoogleReferrerHelper.GetInstance().start(app);

        assertTrue(GoogleReferrerHelper.GetInstance().IsBuildComplete());
        assertFalse(GoogleReferrerHelper.GetInstance().IsCompileInstallReferrer(app));
        assertEquals("", GoogleReferrerHelper.GetInstance().GetInstallReferrer(app));
    }
}
