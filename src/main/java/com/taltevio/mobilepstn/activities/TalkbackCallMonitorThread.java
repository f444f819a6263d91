/*
 * Polls BootService status fields every 500 ms for as long as the incoming-talkback activity's
 * ringing flag stays set. It ends the ring when the call is hung up, a phone call comes in, or
 * ring frames stop arriving. Each exit sends on-hook, cancels the incoming talkback and the
 * vibration, stops mutePlayer when it exists, and finishes the activity.
 */
package com.taltevio.mobilepstn.activities;

import com.taltevio.mobilepstn.service.BootService;
import com.taltevio.mobilepstn.service.VibratorHelper;
import com.taltevio.mobilepstn.utils.Logger;

final class TalkbackCallMonitorThread extends Thread
	{
		public final void run()
		{
			super.run();
			// The flag is read at each pass, so if another thread clears it, the loop stops at its
			// next check.
			while (activity.ringing)
			{
				// An talkStatus of 0x20 or a phoneConnectStatus of 0x10 ends the ring at once.
				if (BootService.talkStatus == 0x20)
				{
					Logger.debug("zs", " BootService.talk_status ==  0x20时，");
					activity.sendOnHook();
					TalkbackCalled_activity.cancelIncomingTalkback();
					activity.ringing = false;
					VibratorHelper.cancelVibrate(activity);
					if( activity.mutePlayer!=null )
						activity.mutePlayer.stop();
					activity.finish();
					break;
				} else if(BootService.phoneConnectStatus== 0x10 ){
            	 	Logger.debug("zs", activity.tag+" 判断在对讲被叫界面，是否收到来电指令 BootService.talk_status == 0x10");
            	 	activity.ringing = false;
            	 	activity.sendOnHook();
            	 	
            	 	TalkbackCalled_activity.cancelIncomingTalkback();
            	 	
					VibratorHelper.cancelVibrate(activity);
					if( activity.mutePlayer!=null )
						activity.mutePlayer.stop();
					
            	 	activity.finish();
            	 	break;
          	 
             } //判断是否来电响铃，
				else if(BootService.talkRingFlag == 1 ){
					// A fresh ring frame zeroes the idle count and clears the flag, so each frame
					// is counted once.
					activity.ringIdleTicks = 0;
					BootService.talkRingFlag=0;
				}

				// ringIdleTicks counts ticks since the last frame. Once it passes 4, that is five 500
				// ms sleeps or about 2.5 s with no frame, and the ring ends.
				if(activity.ringIdleTicks > 4 && BootService.talkRingFlag == 0 ) 
				{
					Logger.debug("zhangsan test", activity.tag+" BootService.talkback_in_ringon_falg == 0");
					activity.ringing = false;
					activity.sendOnHook();
					TalkbackCalled_activity.cancelIncomingTalkback();
					Logger.debug("zs", activity.tag+" 判断在对讲被叫界面，time > 4");
					VibratorHelper.cancelVibrate(activity);
					if( activity.mutePlayer!=null )
						activity.mutePlayer.stop();
					// Of the three exits, only this one zeroes the idle count.
					activity.ringIdleTicks = 0 ;
					activity.finish();
					break;
				}

				try
				{
					Thread.sleep(500);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				
				// The tick is counted after the sleep, so an interrupted sleep still counts as a
				// tick.
				activity.ringIdleTicks++;
			}

		}

		public TalkbackCallMonitorThread( TalkbackCalled_activity tb )
		{
			this.activity = tb;
		}
		
		final TalkbackCalled_activity activity;
	}
