/*
 * Dismisses the dialog whose button was pressed; the activity passed in is stored but not read
 * here.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;

final class DismissDialogClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final ModifyActivity owner;

	DismissDialogClickListener(ModifyActivity modifyactivity)
	{
		owner = modifyactivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}
}
