package com.taltevio.mobilepstn.activities;

import android.view.View;

/**
 * Reveals the nickname field and hides its label.
 */
final class ShowSecondPanelClickListener
	implements android.view.View.OnClickListener
{

	final ModifyActivity owner;

	ShowSecondPanelClickListener(ModifyActivity modifyactivity)
	{
		owner = modifyactivity;
	}

	public final void onClick(View view)
	{
		owner.nickNameLayout.setVisibility(View.VISIBLE);
		owner.nickNameLabel.setVisibility(View.GONE);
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
