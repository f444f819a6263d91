/*
 * Sets the talkback screen's mute button image from message codes: 1 shows the mute picture, 2 the
 * not-mute picture, and other codes change nothing. Messages are handled on the Looper of the
 * thread that created the handler.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Handler;
import android.os.Message;

import com.taltevio.padmobilepstn.R;

final class TalkbackMuteIconHandler extends Handler
	{
		public final void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
					activity.muteButton.setImageResource(R.drawable.mute_picture);
					break;

				case 2:
					activity.muteButton.setImageResource(R.drawable.not_mute_picture);
					break;
				}

		}

		TalkbackMuteIconHandler(TalkbackCalled_activity talkbackcalled_activity)
		{
			activity = talkbackcalled_activity;
		}

		final TalkbackCalled_activity activity;
	}
