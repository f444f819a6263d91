package com.taltevio.mobilepstn.activities;

import java.util.Comparator;

import com.taltevio.mobilepstn.model.ContactInfo;

 /**
  * Contacts are ordered by getGroup(), not by name. A null group (contacts.vcf imported by
  * ExportActivity has none) compares equal, as in ContactNameComparator.
  */
 final class NameComparator implements Comparator {
	final MergeActivity activity;

	NameComparator(MergeActivity activity1) {
		activity = activity1;
	}

	public final int compare(Object obj, Object obj1) {
		ContactInfo contactinfo = (ContactInfo) obj;
		ContactInfo contactinfo1 = (ContactInfo) obj1;
		if (contactinfo.getGroup() == null || contactinfo1.getGroup() == null)
			return 0;
		return contactinfo.getGroup().compareTo(contactinfo1.getGroup());
	}
}
