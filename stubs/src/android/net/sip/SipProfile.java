/*
 * Stand-in for the platform class android.net.sip.SipProfile, which SDK 35 no longer has.
 * Only the members the app calls: a SIP account's URI, its display name and the uid of the app
 * that owns it.
 */
package android.net.sip;

/**
 * A public constructor builds it here; the platform class uses SipProfile.Builder.
 */
public class SipProfile {
    private final String uriString;
    private final String profileName;
    private final int callingUid;

    public SipProfile(String uriString, String profileName, int callingUid) {
        this.uriString = uriString;
        this.profileName = profileName;
        this.callingUid = callingUid;
    }

    public String getUriString() {
        return uriString;
    }

    public String getProfileName() {
        return profileName;
    }

    public int getCallingUid() {
        return callingUid;
    }
}
