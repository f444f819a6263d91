/*
 * Acts as the index callback of ContactLoadTask. It reaches the activity's adapter, list view,
 * contact list and contact store through the task, then posts the result to the activity's
 * handler.
 */
package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.model.ContactInfo;
import com.taltevio.mobilepstn.ui.ValueCallback;

/**
 * Jumps the contact list to an index letter and refreshes the contact photos within 20 places
 * either side of the new position.
 */
final class IndexScrollListener implements ValueCallback
{
	final ContactLoadTask task;

	IndexScrollListener(ContactLoadTask contactloadtask)
	{
		task = contactloadtask;
	}

	@Override
	public final void onValue(String s)
	{
		// -1 means no contact matched, so the list is not moved. That case falls through to the
		// branches that start at 0.
		int i = task.activity.adapter.findPositionByLetter(s.charAt(0));
		if (i != -1)
			task.activity.contactListView.setSelection(i);
		// The refresh window starts at i - 20 only when i is above 20, otherwise at 0. It ends at
		// i + 20 when fewer than that many contacts lie past i, otherwise at the last contact.
		// Example: i = 50 in 60 contacts refreshes 30 through 59.
		if (i - 20 > 0)
		{
			if (task.activity.contacts.size() - i > 20)
			{
				for (int j = i - 20; j <= i + 20; j++)
					task.activity.contacts.get(j).setPhoto(task.activity.contactStore.getEntryData(task.activity.contacts.get(j).getId()));
			} else
				for (int k = i - 20; k < task.activity.contacts
						.size(); k++)
					task.activity.contacts.get(k).setPhoto(task.activity.contactStore.getEntryData(task.activity.contacts.get(k).getId()));
		} else if (task.activity.contacts.size() > i + 20)
		{
			for (int l = 0; l <= i + 20; l++)
				task.activity.contacts.get(l).setPhoto(task.activity.contactStore.getEntryData(task.activity.contacts.get(l).getId()));
		} else
			for (int m = 0; m < task.activity.contacts.size(); m++)
				task.activity.contacts.get(m).setPhoto(task.activity.contactStore.getEntryData(task.activity.contacts.get(m).getId()));
		// The position is sent as the message code even when nothing matched, so the code can be
		// -1.
		task.activity.handler.sendEmptyMessage(i);
	}
}
