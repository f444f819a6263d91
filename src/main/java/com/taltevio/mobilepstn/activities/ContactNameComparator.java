/*
 * Sorts ContactInfo objects by their group string in natural String order; the comparison reads
 * only the two arguments and never touches the stored activity.
 */
package com.taltevio.mobilepstn.activities;

import java.util.Comparator;

import com.taltevio.mobilepstn.model.ContactInfo;

final class ContactNameComparator
    implements Comparator
{

    ContactNameComparator(AddContact_Activity addcontact_activity)
    {
        activity = addcontact_activity;
    }

    /**
     * Both arguments must be ContactInfo, or the casts throw ClassCastException. If either group
     * is null the pair counts as equal; otherwise groups "A" and "B" give a negative result.
     */
    public final int compare(Object obj, Object obj1)
    {
        ContactInfo contactinfo = (ContactInfo)obj;
        obj = (ContactInfo)obj1;
        obj1 = contactinfo.getGroup();
        obj = ((ContactInfo) (obj)).getGroup();
        if (obj1 != null && obj != null)
            return ((String) (obj1)).compareTo(((String) (obj)));
        else
            return 0;
    }

    final AddContact_Activity activity;
}
