/*
 * Delete button of one address row. It removes the row view from addressContainer and the Address
 * from addressList, then decrements addressIndex and addressTotal so the counts stay in step with
 * the list.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

import com.taltevio.mobilepstn.model.Address;

final class NewContactTypeRemoveClickListener implements View.OnClickListener {
    private final View itemView;
    private final Address entry;
    /*package*/ final NewContact_activity activity;

    NewContactTypeRemoveClickListener(NewContact_activity activity, View itemView, Address entry) {
        this.activity = activity;
        this.itemView = itemView;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        activity.addressContainer.removeView(itemView);
        activity.addressList.remove(entry);
        activity.addressIndex--;
        activity.addressTotal--;
    }
}
