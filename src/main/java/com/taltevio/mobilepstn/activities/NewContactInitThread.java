package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.PinyinConverter;

/**
 * Builds the pinyin converter and initial-letter helper off the calling thread and stores both on
 * the activity; save runs it in place when a tap comes before the thread has done so.
 */
final class NewContactInitThread extends Thread {
    final NewContact_activity activity;

    NewContactInitThread(NewContact_activity newcontact_activity)
    {
        activity = newcontact_activity;
    }

    public final void run()
    {
        activity.pinyinConverter = new PinyinConverter();
        activity.initialLetterHelper = new InitialLetterHelper();
        super.run();
    }
}
