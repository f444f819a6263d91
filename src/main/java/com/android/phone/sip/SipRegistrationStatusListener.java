package com.android.phone.sip;

import android.net.sip.SipManager;
import android.net.sip.SipRegistrationListener;

/**
 * Forwards each SIP registration callback to the settings screen as a status string for the given
 * profile URI.
 */
final class SipRegistrationStatusListener implements SipRegistrationListener {
    final SipSettings settings;

    SipRegistrationStatusListener(SipSettings s) {
        settings = s;
    }
    
	public final void onRegistering(String localProfileUri) {
        SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c020d));
	}

	public final void onRegistrationDone(String localProfileUri, long expiryTime) {
        SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c0213));
	}

	public final void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
		// Codes are SipErrorCode values. Only these five get their own message; any other code
		// falls back to a format that includes the server's errorMessage.
		switch (errorCode) {
		    case -9:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c020e));
                return;

               case -10:
                // -10 is DATA_CONNECTION_LOST, so the message depends on whether SIP is limited to
                // Wi-Fi.
                if (SipManager.isSipWifiOnly(settings.getApplicationContext()))
                    SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c0211));
                else
                    SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c0210));
                return;

               case -8:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c0215));
                return;

               case -4:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c0212));
                return;

               case -12:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c0216));
                return;

               default:
                SipSettings.showRegistrationStatus(settings, localProfileUri, settings.getString( 0x7f0c0214, new Object[] { errorMessage}));
                break;
        }
	}
}
