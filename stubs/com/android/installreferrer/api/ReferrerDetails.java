// Stand-in for Google Play's install referrer library (not served by the registries reached here):
// the details that InstallReferrerClient.getInstallReferrer() answers with.
package com.android.installreferrer.api;

public class ReferrerDetails {
    private final String mInstallReferrer;
    private final long mReferrerClickTimestampSeconds;
    private final long mInstallBeginTimestampSeconds;
    private final boolean mGooglePlayInstantParam;

    ReferrerDetails(String installReferrer, long referrerClickTimestampSeconds,
                    long installBeginTimestampSeconds, boolean googlePlayInstantParam) {
        mInstallReferrer = installReferrer;
        mReferrerClickTimestampSeconds = referrerClickTimestampSeconds;
        mInstallBeginTimestampSeconds = installBeginTimestampSeconds;
        mGooglePlayInstantParam = googlePlayInstantParam;
    }

    public String getInstallReferrer() {
        return mInstallReferrer;
    }

    /**
     * The stub client always passes 0 here. The library reports when the referrer was clicked, in
     * seconds.
     */
    public long getReferrerClickTimestampSeconds() {
        return mReferrerClickTimestampSeconds;
    }

    public long getInstallBeginTimestampSeconds() {
        return mInstallBeginTimestampSeconds;
    }

    public boolean getGooglePlayInstantParam() {
        return mGooglePlayInstantParam;
    }
}
