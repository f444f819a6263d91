/*
 * Stand-in for the platform phone app's SIP settings screen, which the first commit's
 * SipProfilePreference and SipRegistrationStatusListener call and which nothing in this app opens.
 * Only the members those two classes call.
 */
package com.android.phone.sip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.sip.SipProfile;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

public class SipSettings extends PreferenceActivity
{
    final SipSharedPreferences sipPreferences = new SipSharedPreferences(this);
    final int uid = Process.myUid();

    /** The label of the app that owns the given uid, or null when no package has it. */
    static String getAppLabelForUid(SipSettings settings, int uid)
    {
        PackageManager pm = settings.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        if (packages == null || packages.length == 0)
            return null;
        try
        {
            return pm.getApplicationInfo(packages[0], 0).loadLabel(pm).toString();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return null;
        }
    }

    /** Shows the status on the row of the profile with this URI; callbacks may come from any thread. */
    static void showRegistrationStatus(final SipSettings settings, final String profileUri, final String status)
    {
        settings.runOnUiThread(new Runnable()
        {
            public void run()
            {
                PreferenceScreen screen = settings.getPreferenceScreen();
                for (int i = 0; screen != null && i < screen.getPreferenceCount(); i++)
                {
                    Preference pref = screen.getPreference(i);
                    if (pref instanceof SipProfilePreference
                            && ((SipProfilePreference) pref).profile.getUriString().equals(profileUri))
                        ((SipProfilePreference) pref).updateSummary(status);
                }
            }
        });
    }

    /** The profile's name, or its URI when it has none. */
    static String getProfileName(SipProfile profile)
    {
        String name = profile.getProfileName();
        return TextUtils.isEmpty(name) ? profile.getUriString() : name;
    }

    /** The SIP settings kept in the "SIP_PREFERENCES" file. */
    static final class SipSharedPreferences
    {
        private final Context context;

        SipSharedPreferences(Context context)
        {
            this.context = context;
        }

        private SharedPreferences prefs()
        {
            return context.getSharedPreferences("SIP_PREFERENCES", Context.MODE_PRIVATE);
        }

        boolean isReceivingCallsEnabled()
        {
            return prefs().getBoolean("receive_incoming_call", false);
        }

        String getPrimaryAccount()
        {
            return prefs().getString("primary", null);
        }
    }
}
