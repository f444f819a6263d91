/*
 * Handles the confirm button of the delete dialog by removing the shown call record, then
 * notifying several application handlers.
 */
package com.taltevio.mobilepstn.contacts;

import android.view.View;

import com.taltevio.mobilepstn.activities.HoldCall_activity;
import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.application.MyApplication;

final class DeleteConfirmListener implements View.OnClickListener {

	  DeleteConfirmListener(CallLogDetailFragment fragment) {
	    owner = fragment;
	  }

	  @Override
	  public final void onClick(View v) {
	    // When free space is below the minimum, nothing is deleted. The dialog closes and what 3
	    // makes CallLogHandler show the low-storage toast.
	    if (HoldCall_activity.getSystemFreeSpace() < HoldCall_activity.minFreeSpaceMb) {
	      owner.deleteDialog.cancel();
	      owner.app.importHandler.sendEmptyMessage(3);
	    } else {
	    	// After the record is deleted, the pager moves to page 1 and empty messages go to
	    	// lookupHandler and networkHandler.
	    	owner.callLogDao.deleteRecord(owner.callLog);

	      MainActivity.viewPager.setCurrentItem(1);
	      owner.app.lookupHandler.sendEmptyMessage(0);
	      MyApplication.muted = true;
	      owner.app.networkHandler.sendEmptyMessage(0);
	      owner.deleteDialog.cancel();
	    }
	  }

	  final CallLogDetailFragment owner;
	}
