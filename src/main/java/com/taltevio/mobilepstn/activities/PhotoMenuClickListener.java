/*
 * Handles a choice in ModifyActivity's photo dialog: it closes the dialog, then removes, takes or
 * picks a photo through the owner. The meaning of each index depends on owner.hasPhoto. The menu
 * the owner builds must therefore list its items in the same order as these switches.
 */
package com.taltevio.mobilepstn.activities;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

/**
 * Handles the photo menu. Item indexes depend on whether a photo is already set.
 */
final class PhotoMenuClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final ModifyActivity owner;

	PhotoMenuClickListener(ModifyActivity modifyactivity)
	{
		owner = modifyactivity;
	}

	/**
	 * An index that matches no case only closes the dialog. For example, with no photo set, index
	 * 2 falls through both switches.
	 */
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
		// "mounted" is the external-storage state that allows the camera path. Picking an existing
		// photo skips this check.
		String s = Environment.getExternalStorageState();
		// With a photo set, item 0 removes it and the other items move down one place
		if (owner.hasPhoto)
		{
			switch (i)
			{
			// Clears the flag, the raw bytes and the scaled bitmap together, so no stale image
			// remains.
			case 0:
				owner.handler.sendEmptyMessage(1);
				owner.hasPhoto = false;
				owner.photoBytes = null;
				owner.scaledBitmap = null;
				break;
			case 1:
				if (s.equals("mounted"))
					owner.takePhoto();
				else
					Toast.makeText(owner.context, "\u6CA1\u6709SD\u5361", Toast.LENGTH_LONG).show();
				break;
			case 2:
				owner.pickPhoto();
				break;
			}
		} else
		{
			switch (i)
			{
			case 0:
				if (s.equals("mounted"))
					owner.takePhoto();
				else
					Toast.makeText(owner.context, "\u6CA1\u6709SD\u5361", Toast.LENGTH_LONG).show();
				break;
			case 1:
				owner.pickPhoto();
				break;
			}
		}
	}
}
