/*
 * Applies status messages to a ContactDetailFragment on the thread whose Looper was current when
 * it was built, which is the thread running onCreateView. What 1 clears the pane and shows the
 * ContactInfo in obj, with arg1 as its index. What 2 clears the pane and hides the header, and
 * what 3 shows a short toast.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.utils.Logger;

final class ContactDetailHandler extends Handler {
    private final ContactDetailFragment fragment;

    ContactDetailHandler(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A null itemContainer means onDestroy() has run, so show and clear are dropped.
                if (fragment.itemContainer == null) {
                    break;
                }
                fragment.itemContainer.removeAllViews();

                ContactInfo contact = (ContactInfo) msg.obj;
                int index = msg.arg1;
                fragment.selectedIndex = index;
                Logger.info("ContactDetail", "传递到右侧的消息1中的index = " + fragment.selectedIndex);
                // showContact runs before fragment.contact is assigned, so during that call the
                // field still holds the previous contact.
                fragment.showContact(contact);
                fragment.contact = contact;
                fragment.header.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (fragment.itemContainer == null) {
                    break;
                }
                fragment.itemContainer.removeAllViews();
                // INVISIBLE hides the header but keeps its layout space.
                fragment.header.setVisibility(View.INVISIBLE);
                break;
            case 3:
                Toast.makeText(fragment.context, "内存不足，不能操作联系人",
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

}
