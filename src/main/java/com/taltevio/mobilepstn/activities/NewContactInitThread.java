package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.utils.InitialLetterHelper;
import com.taltevio.mobilepstn.utils.PinyinConverter;

/**
 * Builds the pinyin converter and initial-letter helper off the calling thread and stores both on
 * the activity.
 */
final class NewContactInitThread extends Thread {
    final NewContact_activity activity;

    NewContactInitThread(NewContact_activity newcontact_activity)
    {
        activity = newcontact_activity;
    }

    public final void run()
    {
        activity.textEncryptor = new PinyinConverter();
        activity.hashHelper = new InitialLetterHelper();
        super.run();
    }
}
