// Stand-in for Google Play's install referrer library (not served by the registries reached here);
// the Play Store service behind it cannot run here. startConnection answers OK when the Play Store app
// (com.android.vending) is installed on the device, else SERVICE_UNAVAILABLE. getInstallReferrer answers
// from the Play Store's record of this install: the referrer URL is the system property
// play.install_referrer, the install-begin time the package's firstInstallTime; no click time is kept.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class InstallReferrerClient {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public static final class InstallReferrerResponse {
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
        public static final int OK = 0;
    }

    public static final class Builder {
        private final Context mContext;

        Builder(Context context) {
            mContext = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(mContext);
        }
    }

    private final Context mContext;
    private boolean mConnected = false;

    private InstallReferrerClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Calls the listener before returning, on the caller's thread. The library binds to the Play
     * Store service and calls the listener later on the main thread.
     */
    public void startConnection(InstallReferrerStateListener listener) {
        try {
            mContext.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            mConnected = true;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE);
        }
    }

    public ReferrerDetails getInstallReferrer() throws PackageManager.NameNotFoundException {
        if (!mConnected) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        PackageManager pm = mContext.getPackageManager();
        PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
        return new ReferrerDetails(System.getProperty("play.install_referrer"), 0,
                info.firstInstallTime / 1000, pm.isInstantApp());
    }

    public void endConnection() {
        mConnected = false;
    }
}
