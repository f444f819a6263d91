/*
 * Stand-in for the platform class android.net.sip.SipManager, which SDK 35 no longer has.
 * Only the member the app calls.
 */
package android.net.sip;

import android.content.Context;

public class SipManager {
    /**
     * The platform answers from the device's config_sip_wifi_only flag, which is off unless the
     * device maker turns it on; this stand-in is such a device.
     */
    public static boolean isSipWifiOnly(Context context) {
        // Ignores the context; the platform reads the flag from its resources.
        return false;
    }
}
