/*
 * Settings list entry for one SIP profile, titled with the profile name and summarized by a status
 * line. The constructor seeds that status from whether receiving calls is enabled. updateSummary
 * takes any later status text and either replaces it or wraps it, depending on which app owns the
 * profile and whether its URI is the primary account.
 */
package com.android.phone.sip;

import android.content.Context;
import android.net.sip.SipProfile;
import android.preference.Preference;
import android.util.Log;

import com.taltevio.padmobilepstn.R;

final class SipProfilePreference extends Preference
{
    final SipSettings mSettings;
	SipProfile profile;

	SipProfilePreference(SipSettings sipsettings, Context context, SipProfile profile)
	{
		super(context);
        mSettings = sipsettings;
		this.profile = profile;
		setTitle(SipSettings.getProfileName(profile));
		String status;
		if(mSettings.sipPreferences.isReceivingCallsEnabled())
			status = mSettings.getString( R.string.sip_checking_status);
		else
			status = mSettings.getString( R.string.sip_receiving_calls_disabled);
		updateSummary(status);
	}

	final void updateSummary(String s)
	{
		int uid = profile.getCallingUid();
		boolean isprimary = profile.getUriString().equals(mSettings.sipPreferences.getPrimaryAccount());
		Log.v("SipSettings", (new StringBuilder()).append("profile uid is ").append(uid).append(" isPrimary:").append(isprimary).append(" registration:").append(s).append(" Primary:").append(mSettings.sipPreferences.getPrimaryAccount()).append(" status:").append(s).toString());
		// A positive calling uid other than the settings' own uid means another app owns the
		// profile, so that app's label replaces the status entirely and the primary-account
		// wrapping is skipped.
		if (uid > 0 && uid != mSettings.uid)
        {
            s = mSettings.getString( R.string.sip_used_by_other_app, new Object[] {
                SipSettings.getAppLabelForUid(mSettings, uid)
            });
        } else
        if (isprimary)
            s = mSettings.getString( R.string.sip_primary_account_format, new Object[] {
                s
            });
		setSummary(s);
	}
}
