/*
 * Orders call records by date with the latest first, because each comparison measures the right
 * record's date against the left's.
 */
package com.taltevio.mobilepstn.contacts;

import com.taltevio.mobilepstn.model.CallRecord;

import java.util.Comparator;

final class CallLogComparator implements Comparator<CallRecord> {

	CallLogComparator(CallLogDetailFragment fragment) {
		owner = fragment;
	}

	@Override
	public final int compare(CallRecord left, CallRecord right) {
		return right.getDate().compareTo(left.getDate());
	}

	final CallLogDetailFragment owner;
}
