/*
 * Delete button of one mail row. It removes the row's view from mailContainer and its LabeledValue
 * from mailList, then lowers mailIndex and mailTotal by one so both counts follow the list.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

import com.taltevio.mobilepstn.model.LabeledValue;

final class NewContactRemoveViewClickListener implements View.OnClickListener {
    private final View itemView;
    private final LabeledValue entry;
    /*package*/ final NewContact_activity activity;

    NewContactRemoveViewClickListener(NewContact_activity activity, View itemView, LabeledValue entry) {
        this.activity = activity;
        this.itemView = itemView;
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        activity.mailContainer.removeView(itemView);
        activity.mailList.remove(entry);
        activity.mailIndex--;
        activity.mailTotal--;
    }
}
