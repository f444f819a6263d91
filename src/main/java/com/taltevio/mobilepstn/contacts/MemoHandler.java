/*
 * Updates MemoDetailFragment's grid from messages on the application's dialHandler. What 1 loads
 * the group in obj. What 2 reloads the current group. What 3 empties the grid and forgets the
 * group. What 4 shows the low-storage toast, and what 5 moves the selection to the Integer in obj.
 * Cases 1 to 3 each build a new RecordAdapter over a fresh list and then stop playback.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.taltevio.mobilepstn.adapter.RecordAdapter;
import com.taltevio.mobilepstn.model.MediaRecord;

import java.util.ArrayList;

final class MemoHandler extends Handler {

	MemoHandler(MemoDetailFragment fragment) {
	  this.owner = fragment;
	}

	@Override
	public final void handleMessage(Message message) {
		
		switch (message.what) {
		default:
			break;
		case 1:
			if (this.owner.gridView != null) {
				this.owner.currentGroup = (MediaRecord) message.obj;
				
				this.owner.currentGroup.getSourceId();
				
				// The first page uses bounds 0 and 9. memoList is replaced here, so the old
				// adapter no longer matches it and a new one is built.
				this.owner.memoList = this.owner.memoDao.getSegmentNames(
						this.owner.currentGroup, 0, 9);

				this.owner.memoAdapter = new RecordAdapter(this.owner.context, 
						                   this.owner.memoList, this.owner.keyword,
						                    this.owner.gridView, this.owner.app);
				
				this.owner.gridView.setAdapter(this.owner.memoAdapter);
				
				RecordAdapter.stopPlayback();
				
			}
			break;
		case 2:
			// Reloading requires a group, so a message 2 sent before message 1, or after message
			// 3, does nothing.
			if ((this.owner.gridView != null) && (this.owner.currentGroup != null)) {
				this.owner.memoList = this.owner.memoDao.getSegmentNames(
						this.owner.currentGroup, 0, 9);

				this.owner.memoAdapter = new RecordAdapter(this.owner.context, 
						                   this.owner.memoList, this.owner.keyword,
						                    this.owner.gridView, this.owner.app);
				
				this.owner.gridView.setAdapter(this.owner.memoAdapter);
				
				RecordAdapter.stopPlayback();
			
			}
			break;
		case 3:
			if (this.owner.gridView != null) {
				this.owner.memoList = new ArrayList();
				this.owner.memoAdapter = new RecordAdapter(this.owner.context, 
						             this.owner.memoList, this.owner.keyword,
						             this.owner.gridView, this.owner.app);
				
				this.owner.gridView.setAdapter(this.owner.memoAdapter);
				
				RecordAdapter.stopPlayback();
				
				this.owner.currentGroup = null;
			}
			break;
		case 4:
			Toast.makeText(this.owner.context, 
					"内存不足，不能操作通话备忘", Toast.LENGTH_SHORT).show();
			
			break;
		case 5:
			// obj must be an Integer. It is unboxed before the grid check, so a missing or wrong
			// value throws even when the grid is gone.
			int index = ((Integer) message.obj).intValue();
			
			if (this.owner.gridView != null) {
			  this.owner.gridView.setSelection(index);
			  this.owner.memoAdapter.notifyDataSetChanged();
			}

		}
	}

	final MemoDetailFragment owner;
}
