package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.PinyinConverter;

/**
 * Creates both conversion helpers on a background thread instead of the UI thread; save runs it
 * in place when a tap comes before the thread has done so.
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
		owner.pinyinConverter = new PinyinConverter();
		owner.initialLetterHelper = new InitialLetterHelper();
		super.run();
	}
}
