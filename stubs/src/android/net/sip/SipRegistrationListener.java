/*
 * Stand-in for the platform interface android.net.sip.SipRegistrationListener, which SDK 35 no
 * longer has. The three callbacks the app implements.
 */
package android.net.sip;

public interface SipRegistrationListener {
    void onRegistering(String localProfileUri);

    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
