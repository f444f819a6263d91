/*
 * Opens the note screen for a note image row. The image path from the view's tag, the row position
 * and the adapter's phone number go in as intent extras. Before the screen starts, the delete
 * button is made unclickable, MainActivity.refreshValue is set to 2 and MemoListFragment.enabled
 * to false.
 */
package com.taltevio.mobilepstn.adapter;

import android.content.Intent;
import android.view.View;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.activities.ShowBianqian;
import com.taltevio.mobilepstn.contacts.MemoListFragment;

final class NoteClickListener implements View.OnClickListener {
	final RecordAdapter adapter;
	private final RecordHolder holder;
	private final int position;

	NoteClickListener(RecordAdapter adapter, RecordHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		holder.deleteButton.setClickable(false);
		MainActivity.refreshValue = 2;
		Intent intent = new Intent(adapter.context, ShowBianqian.class);
		intent.putExtra("address", (String) holder.noteImage.getTag());
		intent.putExtra("position", position);
		MemoListFragment.enabled = false;
		intent.putExtra("phoneNumber", adapter.phoneNumber);
		adapter.context.startActivity(intent);
	}
}
