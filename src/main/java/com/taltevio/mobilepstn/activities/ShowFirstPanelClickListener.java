package com.taltevio.mobilepstn.activities;

import android.view.View;

/**
 * Reveals the English-name field and hides its label.
 */
final class ShowFirstPanelClickListener
	implements android.view.View.OnClickListener
{

	final ModifyActivity owner;

	ShowFirstPanelClickListener(ModifyActivity modifyactivity)
	{
		owner = modifyactivity;
	}

	public final void onClick(View view)
	{
		owner.englishNameInput.setVisibility(View.VISIBLE);
		owner.englishLabel.setVisibility(View.GONE);
		owner.newFieldDialog.cancel();
		// All four field panels share this counter. Only the exact value 4 hides the add button.
		owner.filledFieldCount+=1;
		if (4 == owner.filledFieldCount)
		{
			owner.addFieldLayout.setVisibility(View.GONE);
			owner.hideKeyboard();
		}
	}
}
