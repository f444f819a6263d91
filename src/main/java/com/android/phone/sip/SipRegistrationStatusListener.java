/*
 * Turns SIP registration callbacks for a local profile URI into a status string and hands it, with
 * that URI, to SipSettings.showRegistrationStatus. Registering and success each map to one fixed
 * message, and failures pick a message by error code.
 */
package com.android.phone.sip;

import android.net.sip.SipManager;
import android.net.sip.SipRegistrationListener;

import com.taltevio.padmobilepstn.R;

final class SipRegistrationStatusListener implements SipRegistrationListener {
    final SipSettings settings;

    SipRegistrationStatusListener(SipSettings s) {
        settings = s;
    }
    
	public final void onRegistering(String localProfileUri) {
        SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_registering));
	}

	public final void onRegistrationDone(String localProfileUri, long expiryTime) {
        SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_receiving_calls));
	}

	public final void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
		// Each listed code selects a fixed message and returns. Any unlisted code falls to the
		// default, which formats the retry text with the callback's errorMessage.
		switch (errorCode) {
		    case -9:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_still_trying));
                return;

               case -10:
                // The message depends on the device's SIP Wi-Fi-only setting: the no-Wi-Fi text
                // when SIP may use only Wi-Fi, otherwise the no-data-connection text.
                if (SipManager.isSipWifiOnly(settings.getApplicationContext()))
                    SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_no_wifi));
                else
                    SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_no_data_connection));
                return;

               case -8:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_invalid_credentials));
                return;

               case -4:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_client_error));
                return;

               case -12:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_server_unreachable));
                return;

               default:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( R.string.sip_failed_retry, new Object[] { errorMessage}));
                break;
        }
	}
}
