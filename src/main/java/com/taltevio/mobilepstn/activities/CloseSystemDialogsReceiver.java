/*
 * Broadcast receiver owned by ModifyActivity. Each broadcast it receives only raises the
 * activity's finishOnRestart flag and leaves any further action to the activity.
 */
package com.taltevio.mobilepstn.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Marks the edit screen to be closed when it comes back after system dialogs were closed.
 */
final class CloseSystemDialogsReceiver extends BroadcastReceiver
{

	final ModifyActivity owner;

	CloseSystemDialogsReceiver(ModifyActivity modifyactivity)
	{
		owner = modifyactivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Set whatever the intent's action or extras are. Nothing in this class clears it again.
		owner.finishOnRestart = true;
	}
}
