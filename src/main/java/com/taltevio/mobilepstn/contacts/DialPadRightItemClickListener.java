/*
 * Starts a dial when a handset row is tapped while fragment.canDial is true. It stores the row in
 * the static dialPosition, shows that row's progress bar, clears canDial so further taps are
 * ignored, and calls dialHandset. DialPadRightPollThread sets canDial again on offline, busy or
 * timeout.
 */
package com.taltevio.mobilepstn.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.taltevio.mobilepstn.adapter.TalkbackHandsetAdapter;
import com.taltevio.mobilepstn.model.HandsetEntry;
import com.taltevio.mobilepstn.utils.Logger;

import java.util.ArrayList;

final class DialPadRightItemClickListener implements AdapterView.OnItemClickListener {

    final DialPadRightFragment fragment;
    private final ArrayList items;

    DialPadRightItemClickListener(DialPadRightFragment fragment, ArrayList items) {
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.canDial) {
            HandsetEntry data = (HandsetEntry) items.get(position);
            if (fragment.canDial) {
                DialPadRightFragment.dialPosition = position;

                Logger.info("zjg", "TalkAdapter.progressBarList的长度：" + TalkbackHandsetAdapter.progressBars.size());

                // progressBars needs a non-null entry at position, or this throws.
                TalkbackHandsetAdapter.progressBars.get(DialPadRightFragment.dialPosition).setVisibility(View.VISIBLE);
                if (items != null) {

                    fragment.canDial = false;
                    fragment.dialHandset(data, position);
                }
            }
        }
    }
}
