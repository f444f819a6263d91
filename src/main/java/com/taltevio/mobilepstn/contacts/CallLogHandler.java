/*
 * Updates CallLogDetailFragment from messages posted to the application's importHandler. It uses
 * the looper of the thread that builds it in onCreateView. What 1 shows the record in obj, what 2
 * hides the header, bottom bar and list, and what 3 shows the low-storage toast.
 */
package com.taltevio.mobilepstn.contacts;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.taltevio.mobilepstn.adapter.CallLogAdapter;
import com.taltevio.mobilepstn.model.CallRecord;

final class CallLogHandler extends Handler {

	CallLogHandler(CallLogDetailFragment callLogDetailFragment) {
		this.owner = callLogDetailFragment;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 1:
			// headerLayout is null after onDestroy(), so late messages are dropped.
			if (this.owner.headerLayout != null) {

				owner.callLog = ((CallRecord) message.obj);
				this.owner.showCallLog(owner.callLog);
				this.owner.headerLayout.setVisibility(View.VISIBLE);
				this.owner.detailList.setVisibility(View.VISIBLE);

				// A new adapter is needed because showCallLog replaced callLogs, and the old
				// adapter still holds the previous list.
				this.owner.detailAdapter = new CallLogAdapter(this.owner.context,
									this.owner.callLogs);

				this.owner.detailList.setAdapter(this.owner.detailAdapter);

				// Sorting after setAdapter reorders the very list the new adapter shows.
				this.owner.sortCallLogs();
			}

			break;
		case 2:
			if (this.owner.headerLayout != null) {
				this.owner.headerLayout.setVisibility(View.INVISIBLE);
				// The bottom bar and the list use GONE so they take no space, while the header
				// uses INVISIBLE and keeps its space.
				this.owner.bottomView.setVisibility(View.GONE);
				this.owner.detailList.setVisibility(View.GONE);
			}
			break;
		case 3:
			Toast.makeText(this.owner.context, 
					"内存不足，不能操作通话记录", Toast.LENGTH_SHORT).show();
		}
	}

	final CallLogDetailFragment owner;
}
