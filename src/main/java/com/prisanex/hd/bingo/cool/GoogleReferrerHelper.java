/*
 * Reads the install referrer once from the Play install-referrer service and caches it in a
 * private preferences file, so later callers can read it without reconnecting. start builds a
 * client and connects asynchronously. When setup finishes, getArgs runs only on an OK response;
 * then the completion flag is set and end closes the connection, whatever the response was.
 * getArgs stores either the referrer URL or the marker "not_gp", and IsCompileInstallReferrer and
 * GetInstallReferrer read that key back. The singleton holds the client between start and end, so
 * start must come before getArgs.
 */
package com.prisanex.hd.bingo.cool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.HashMap;
import java.util.Map;

public class GoogleReferrerHelper
{
    private InstallReferrerClient mReferrerClient;
    /**
     * Created lazily on the first GetInstance call, and every caller then shares it along with its
     * client.
     */
    private static GoogleReferrerHelper instance;
    private static final String TAG = "GRH ReferrerHelper";
    private static final String LOCAL_STAT_PREFERENCE = "wallpaper.android.local_stat_preferences";
    public static final String STAT_REFERRER_KEY = "referrer";
    public static final String STAT_CHANNEL_KEY = "channel";
    /**
     * Set true once the referrer callback finishes, for any response code.
     * IsCompileInstallReferrer overwrites it with whether a referrer is stored.
     */
    private boolean m_buildComplete = false;
    public static GoogleReferrerHelper GetInstance()
    {
        if (instance == null)
        {
            instance = new GoogleReferrerHelper();
        }

        return instance;
    }

    public void start(Context context)
    {
        // Each call builds a new client and overwrites the field.
        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener()
        {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode)
            {
                Log.d(TAG, String.format("onInstallReferrerSetupFinished, responseCode: %d", responseCode));
                // Only OK leads to a read. The other listed codes, and any unlisted code, store
                // nothing.
                switch (responseCode)
                {
                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        getArgs(context);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
                // This runs for every response code, so the client is released after a single
                // attempt. getArgs has already returned by this point, so the read happens before
                // the connection ends.
                m_buildComplete = true;
                end();
            }

            @Override
            public void onInstallReferrerServiceDisconnected()
            {
                // A disconnect is only logged. Nothing retries, so a referrer that wasn't read
                // stays unread until start is called again.
                Log.d(TAG, "onInstallReferrerServiceDisconnected");
            }
        });
    }

    public void getArgs(Context context)
    {
        try
        {
            String installer = getInstallerPackagename(context);
            // Comparing against the constant means a null installer (for example, a sideloaded
            // install) or the "" from a failed lookup takes the non-Play branch.
            if ("com.android.vending".equalsIgnoreCase(installer))
            {
                ReferrerDetails response = mReferrerClient.getInstallReferrer();
                String referrerUrl = response.getInstallReferrer();
                long referrerClickTime = response.getReferrerClickTimestampSeconds();
                long installTime = response.getInstallBeginTimestampSeconds();
                boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

                Map<String, Object> params = new HashMap<>();
                params.put("referrerUrl", referrerUrl);
                params.put("referrerClickTime", referrerClickTime);
                params.put("installTime", installTime);
                params.put("instantExperienceLaunched", instantExperienceLaunched);

                SharedPreferences sp = getLocalStatShared(context);
                // commit writes synchronously, so IsCompileInstallReferrer sees the key at once.
                // Each run overwrites the earlier value.
                sp.edit().putString(STAT_REFERRER_KEY, referrerUrl).commit();
                if (!sp.contains(STAT_CHANNEL_KEY))
                {
                    String channel = sp.getString(STAT_REFERRER_KEY, "");
                }
            }
            else
            {
                // Not installed from Google Play
                SharedPreferences sp = getLocalStatShared(context);
                // Storing a marker means the key exists for non-Play installs too, so
                // IsCompileInstallReferrer returns true for them as well.
                sp.edit().putString(STAT_REFERRER_KEY, "not_gp").commit();
                if (!sp.contains(STAT_CHANNEL_KEY))
                {
                    String channel = sp.getString(STAT_REFERRER_KEY, "");
                }
            }
        }
        catch (Exception e)
        {
            // If anything throws here, such as the referrer call or a null client when start
            // wasn't called, the error is only printed and the stored value is left as it was.
            e.printStackTrace();
        }
    }
    public void end()
    {

        // The null check lets end be called repeatedly. Clearing the field lets a later start
        // build a fresh client.
        if (mReferrerClient != null)
        {
            mReferrerClient.endConnection();
            mReferrerClient = null;
        }
    }

    public String getInstallerPackagename(Context ctx)
    {
        String packageName = "";
        try
        {
            PackageManager pm = ctx.getPackageManager();
            String pn = ctx.getPackageName();
            // On API 30 and up the installer comes from InstallSourceInfo. Older versions use
            // getInstallerPackageName, which may return null. Any exception leaves the result at
            // "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                InstallSourceInfo info = pm.getInstallSourceInfo(pn);
                if (info != null)
                {
                    packageName = info.getInstallingPackageName();
                }
            }
            else
            {
                packageName = pm.getInstallerPackageName(pn);
            }
        }
        catch (Exception e)
        {
        }
        return packageName;
    }

    public synchronized SharedPreferences getLocalStatShared(Context context)
    {
        return context.getSharedPreferences(LOCAL_STAT_PREFERENCE, Context.MODE_PRIVATE);
    }

    public boolean IsCompileInstallReferrer(Context context)
    {
        SharedPreferences sp = getLocalStatShared(context);
        // The flag is recomputed from storage, so it reflects a referrer saved in an earlier
        // process.
        m_buildComplete = sp.contains(STAT_REFERRER_KEY);
        return m_buildComplete;
    }

    public String GetInstallReferrer(Context context)
    {
        SharedPreferences sp = getLocalStatShared(context);
        // Returns "" when getArgs has never stored a value.
        return sp.getString(STAT_REFERRER_KEY, "");
    }

    public boolean IsBuildComplete()
    {
        return m_buildComplete;
    }
}
