/*
 * Removes one phone row from the new-contact form when clicked. It drops the bound view from
 * phoneContainer and the bound PhoneEntry from phoneList, then decrements both phoneIndex and
 * phoneTotal.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

import com.taltevio.mobilepstn.model.PhoneEntry;

final class NewContactRemoveRowListener
    implements android.view.View.OnClickListener
{

    NewContactRemoveRowListener(NewContact_activity newcontact_activity, View view, PhoneEntry phoneentry)
    {
        activity = newcontact_activity;
        btn = view;
        item = phoneentry;
    }

    public final void onClick(View view)
    {
        // Works on the row view captured in the constructor rather than the view argument of
        // onClick.
        activity.phoneContainer.removeView(btn);
        activity.phoneList.remove(item);
        activity.phoneIndex = activity.phoneIndex - 1;
        activity.phoneTotal = activity.phoneTotal - 1;
    }

    final NewContact_activity activity;
    private final View btn;
    private final PhoneEntry item;
}
