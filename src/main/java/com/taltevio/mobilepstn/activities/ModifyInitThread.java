package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.PinyinConverter;

/**
 * Creates both conversion helpers on a background thread instead of the UI thread.
 */
final class ModifyInitThread extends Thread
{
	final ModifyActivity owner;

	ModifyInitThread(ModifyActivity modifyactivity)
	{
		owner = modifyactivity;
	}

	public final void run()
	{
		owner.phoneCipher = new PinyinConverter();
		owner.secondaryCipher = new InitialLetterHelper();
		super.run();
	}
}
