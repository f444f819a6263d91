/*
 * Builds the dial page the same way: DialPadLeftFragment and DialPadRightFragment go to
 * replaceFragments with the dial_left and dial_right ids, then dialpad_fragment is inflated
 * unattached because the fragment manager attaches the returned view.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevio.padmobilepstn.R;

public final class DialPadFragment extends TwoPaneFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        //Setup the page content
        replaceFragments(R.id.dial_left, new DialPadLeftFragment(), R.id.dial_right, new DialPadRightFragment());
        return inflater.inflate(R.layout.dialpad_fragment, parent, false);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }
}
