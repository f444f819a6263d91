/*
 * Builds the contact page: onCreateView passes the left list fragment and the detail fragment,
 * each with its container id, to the inherited replaceFragments, then inflates contact_fragment
 * unattached; onCreate only delegates.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taltevio.padmobilepstn.R;

public final class ContactFragment extends TwoPaneFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        //Setup the page content
        replaceFragments(R.id.contact_left, new ContactLeftFragment(), R.id.contact_right, new ContactDetailFragment());
        return inflater.inflate(R.layout.contact_fragment, parent, false);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

}
