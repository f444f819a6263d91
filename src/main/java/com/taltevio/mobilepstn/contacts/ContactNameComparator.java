package com.taltevio.mobilepstn.contacts;

import com.taltevio.mobilepstn.model.ContactInfo;

import java.util.Comparator;

final class ContactNameComparator implements Comparator {

    /**
     * Orders by group with String.compareTo, which is case-sensitive. A null group sorts as "#",
     * the header the list shows for it.
     */
    public final int compare(Object left, Object right) {
        ContactInfo leftContact = (ContactInfo) left;
        ContactInfo rightContact = (ContactInfo) right;

        String lg = leftContact.getGroup();
        String rg = rightContact.getGroup();
        if ((lg != null) && (rg != null)) {
            return lg.compareTo(rg);
        }

        return (lg == null ? "#" : lg).compareTo(rg == null ? "#" : rg);
    }
}
