/*
 * Swaps the fragments in two container views within one transaction, so both panes change
 * together.
 */
package com.taltevio.mobilepstn.contacts;

import android.support.v4.app.Fragment;

public class TwoPaneFragment extends Fragment {
	
    public final void replaceFragments(int mainPaneId, Fragment main, int detailPaneId, Fragment detail) {
        android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(mainPaneId, main);
        fragmentTransaction.replace(detailPaneId, detail);
        // commit() schedules the transaction rather than running it at once.
        fragmentTransaction.commit();
    }
}
