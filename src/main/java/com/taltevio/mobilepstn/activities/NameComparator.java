/*
 * Compares two ContactInfo objects using the compareTo of their getGroup() values. Both arguments
 * must be ContactInfo instances, or the casts throw ClassCastException.
 */
package com.taltevio.mobilepstn.activities;

import java.util.Comparator;

import com.taltevio.mobilepstn.model.ContactInfo;

 final class NameComparator implements Comparator {
	final MergeActivity activity;

	NameComparator(MergeActivity activity1) {
		activity = activity1;
	}

	public final int compare(Object obj, Object obj1) {
		ContactInfo contactinfo = (ContactInfo) obj;
		ContactInfo contactinfo1 = (ContactInfo) obj1;
		return contactinfo.getGroup().compareTo(contactinfo1.getGroup());
	}
}
