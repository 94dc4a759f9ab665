// Stand-in for Google Play's install referrer library (not served by the registries reached here).
package com.android.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    /**
     * The stub client never calls this, unlike the library, which calls it when the Play Store
     * service connection drops.
     */
    void onInstallReferrerServiceDisconnected();
}
