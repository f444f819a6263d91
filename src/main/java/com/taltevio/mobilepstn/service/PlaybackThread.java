/*
 * Plays call audio from BootService.echoBuffer through an AudioTrack as 8000 Hz mono 16-bit PCM.
 * The buffer is a ring shared through BootService statics: the code treats audioFlagL as the end
 * of available data, and audioFlagM is the read position this thread advances. run first plays the
 * bytes up to pendingState, then loops every 25 ms, writing 800-byte packets after WebRTC
 * processing. While Wi-Fi stays weak it mixes in a tone read from the didi.pcm asset. Setting
 * audioEncState to 1 from elsewhere makes the thread release the track and exit.
 */
package com.taltevio.mobilepstn.service;

import android.media.AudioTrack;
import android.util.Log;

import com.taltevio.mobilepstn.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

public final class PlaybackThread extends Thread {
   /**
    * Holds up to 8000 bytes of tone, which is half a second at 16000 bytes per second.
    */
   static byte[] dialToneBuffer = new byte[8000];
   static int alarmBufferPos = 0;
   int bufferTail;
   boolean running = true;
   int playPosition = 0;
   InputStream toneStream = null;
   int validBytes;
   AudioTrack audioTrack;
   int minBufferSize;
   int pollCount;

   public PlaybackThread() {
      BootService.gainIn = 0.8F;
      BootService.gainOut = 0.8F;

      this.pollCount = 100;
      Log.i("AudioPlaybackThread", "AudioPlaybackThread create ok!");
      // The arguments are 8000 Hz, CHANNEL_OUT_MONO (4) and ENCODING_PCM_16BIT (2). The track
      // below also uses STREAM_VOICE_CALL (0) and MODE_STREAM (1), with four times the minimum
      // buffer size.
      this.minBufferSize = AudioTrack.getMinBufferSize(8000, 4, 2);
      Log.i("AudioPlaybackThread", "minBufferSize As 8000 is::" + this.minBufferSize);
      this.audioTrack = new AudioTrack(0, 8000, 4, 2, this.minBufferSize * 4, 1);
      Log.i("AudioPlaybackThread", "AudioPlaybackThread last_selected_samplerate is::8000");
      this.playPosition = 0;
      // The ring positions, play counters and tone offset are reset so a new thread does not start
      // from the previous call's offsets.
      BootService.audioFlagL = 0;
      BootService.audioFlagM = 0;
      alarmBufferPos = 0;
      BootService.talkCountC = 0;
      BootService.talkFlagH = 0;
      this.audioTrack.setStereoVolume(BootService.gainIn, BootService.gainIn);
   }

   private void stopPlayback() {
      Log.i("AudioPlaybackThread", "AudioPlaybackThreadExit is called");
      if(this.audioTrack != null) {
         // 3 is PLAYSTATE_PLAYING, so stop is only called while playing; release runs for any
         // non-null track.
         if(this.audioTrack.getPlayState() == 3) {
            this.audioTrack.stop();
         }

         this.audioTrack.release();
         this.audioTrack = null;
         BootService.talkCountC = 0;
      }

      BootService.audioEncState = 0;
      BootService.speexCodec.PlaybackFilterOver();
      Log.i("AudioPlaybackThread", "AudioPlaybackThreadExit is exit");
   }

   @Override
   public final void run() {
      int waitHours = 0;
      int waitMinutes = 0;
      int waitSeconds = 0;

      try {
         this.toneStream = BootService.appContext.getAssets().open("didi.pcm");
         // An IOException is only logged, so playback goes on with whatever the buffer holds. The
         // stream is closed whether or not the read succeeds.
         try {
            // Reads at most what available() reports. Bytes past that keep the static buffer's
            // earlier contents.
            this.toneStream.read(dialToneBuffer, 0, this.toneStream.available());
         } finally {
            this.toneStream.close();
         }
      } catch (IOException e) {
         e.printStackTrace();
      }
      
      if(!this.running) {
         BootService.audioEncState = 0;
      } else {
         BootService.audioEncState = 0;
         // The ring is 160000 bytes, which is ten seconds of audio at 16000 bytes per second; the
         // read position wraps to 0 at this offset.
         this.bufferTail = 160000;
         Log.i("AudioPlaybackThread", "play_bytes::800");
         Log.i("AudioPlaybackThread", "buffer_tail::" + this.bufferTail);
         if(this.audioTrack == null) {
            Log.i("AudioPlaybackThread", "create audio track failed!,AudioPlaybackThread will exit");
            this.audioTrack = null;
            return;
         }

         // 1 is STATE_INITIALIZED. An uninitialized track is released, and the thread ends without
         // playing anything.
         if(this.audioTrack.getState() == 1) {
            this.audioTrack.setPlaybackHeadPosition(0);
            this.audioTrack.flush();
            this.audioTrack.play();
            BootService.webRtcAudio.PlaybackAudioAllOver();
            BootService.webRtcAudio.PlaybackAudioNsInit(1, 2);
            BootService.webRtcAudio.PlaybackAudioAgcInit(1, 0, 255, 3, 5, 20, 1, 0);
            BootService.webRtcAudio.PlaybackAudioHfInit(1);
            BootService.webRtcAudio.PlaybackAudioAllStart();
            Log.i("AudioPlaybackThread", "dial_init_tone_bytes is ::" + BootService.pendingState);
            // Play the already buffered initial tone first
            if(BootService.pendingState > 0) {
               while(true) {
                  if(BootService.audioEncState == 1) {
                     this.stopPlayback();
                     return;
                  }

                  // pendingState is used as an end offset in echoBuffer. Once the read position
                  // reaches it, it is cleared so this stage is not replayed.
                  if(BootService.pendingState <= BootService.audioFlagM) {
                     BootService.pendingState = 0;
                     break;
                  }

                  // Each pass writes at most one 800-byte packet; for example, pendingState 2000
                  // with audioFlagM 1600 gives 400. A write result of 0 or less ends the thread.
                  int chunkSize = Math.min(BootService.pendingState - BootService.audioFlagM, 800);
                  int written = this.audioTrack.write(BootService.echoBuffer, BootService.audioFlagM, chunkSize);
                  if(written <= 0) {
                     this.stopPlayback();
                     return;
                  }

                  if((BootService.audioFlagM += written) >= this.bufferTail) {
                     BootService.audioFlagM = 0;
                  }

                  try {
                     Thread.sleep(25L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
                  
                  try {
                     Thread.sleep(0L);
                  } catch (InterruptedException e1) {
                     e1.printStackTrace();
                  }
               }
            }

            while(true) {
               try {
                  Thread.sleep(25L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
               
               try {
                  Thread.sleep(0L);
               } catch (InterruptedException e1) {
                  e1.printStackTrace();
               }
               
               if(BootService.audioEncState == 1) {
                  Log.i("AudioPlaybackThread", "will call exit");
                  this.stopPlayback();
                  Log.i("AudioPlaybackThread", "now will exit 1");
                  return;
               }

               // Every 301 passes, roughly seven and a half seconds, the total count of bytes
               // played is logged.
               if(++waitHours > 300) {
                  Log.i("AudioPlaybackThread", "audiotrack_play_total_bytes::" + BootService.talkFlagH);
                  waitHours = 0;
               }

               ++waitMinutes;
               // Every 20th pass, about half a second, the Wi-Fi RSSI is sampled. waitSeconds
               // counts consecutive samples below -70, and any stronger sample resets it.
               if(waitMinutes % 20 == 0) {
                  Logger.info("AudioPlayBackThread", "每0.5秒钟检测一次wifi信号");
                  int signalValue = BootService.getWifiRssi();
                  Logger.info("AudioPlayBackThread", "signalValue = " + signalValue);
                  if(signalValue < -70) {
                     Logger.info("AudioPlayBackThread", "信号强度小于-70");
                     ++waitSeconds;
                  } else {
                     Logger.info("AudioPlayBackThread", "信号强度大于等于-70，清除continueTimes");
                     waitSeconds = 0;
                  }
               }

               if(this.audioTrack == null) {
                  Log.i("AudioPlaybackThread", "will call exit");
                  this.stopPlayback();
                  Log.i("AudioPlaybackThread", "now will exit -2");
                  return;
               }

               // Other code changes gainOut to set the volume; this copies it to gainIn and
               // applies it only when the two differ.
               if(BootService.gainIn != BootService.gainOut) {
                  BootService.gainIn = BootService.gainOut;
                  this.audioTrack.setStereoVolume(BootService.gainIn, BootService.gainIn);
               }

               // When the write position has wrapped behind the read position, only the bytes up
               // to bufferTail are counted, so a packet never runs past the ring end; for example,
               // L=400 and M=159600 gives 400.
               if(BootService.audioFlagL >= BootService.audioFlagM) {
                  this.validBytes = BootService.audioFlagL - BootService.audioFlagM;
               } else {
                  this.validBytes = this.bufferTail - BootService.audioFlagM;
               }

               // Nothing is written until a full 800-byte packet, 50 ms of audio, is available.
               if(this.validBytes >= 800) {
                  // Too much data queued: skip ahead to keep latency low
                  if(this.validBytes > 4800) {
                     Log.i("AudioPlaybackThread", "valid bytes::" + this.validBytes + " data is more,so discard one packet");
                     // Keeps the last whole packet plus any partial remainder; for example, 5000
                     // valid bytes drops (6 - 1) * 800 = 4000 and leaves 1000. The dropped bytes
                     // still count toward talkFlagH.
                     int discardBytes = (this.validBytes / 800 - 1) * 800;
                     BootService.audioFlagM += discardBytes;
                     BootService.talkFlagH += discardBytes;
                  }

                  this.validBytes = BootService.webRtcAudio.PlaybackAudioAllProcess((byte[])null, 0, BootService.echoBuffer, BootService.audioFlagM, 800);
                  // Weak signal for a while: mix the alarm tone into the output
                  if(waitSeconds >= 4 && BootService.talkFlagH > 160000) {
                     Logger.info("AudioPlayBackThread", "混合警报音和播放声音");
                     // Mixes the next 800 tone bytes into the packet in place. After ten packets
                     // the 8000-byte tone is used up, and the offset and weak count reset, so the
                     // tone plays again only after four more weak samples.
                     BootService.echoSuppressor.RecordDataMulti(BootService.echoBuffer, BootService.audioFlagM, dialToneBuffer, alarmBufferPos, 800, 8000);
                     alarmBufferPos += 800;
                     Logger.info("AudioPlayBackThread", "valid_bytes = 800");
                     Logger.info("AudioPlayBackThread", "audio_alarm_buffer_rp = " + alarmBufferPos);
                     if(alarmBufferPos >= dialToneBuffer.length) {
                        Logger.info("AudioPlayBackThread", "警报音播放完毕");
                        alarmBufferPos = 0;
                        waitSeconds = 0;
                     }
                  }

                  // The read position and the running total advance by one packet, and the
                  // position wraps to 0 at bufferTail.
                  this.audioTrack.write(BootService.echoBuffer, BootService.audioFlagM, 800);
                  BootService.audioFlagM += 800;
                  BootService.talkFlagH += 800;
                  if(BootService.audioFlagM >= this.bufferTail) {
                     BootService.audioFlagM = 0;
                  }
               }
            }
         } else {
            Log.i("AudioPlaybackThread", "audio track is uninitialized,AudioPlaybackThread will exit");
            this.audioTrack.release();
            this.audioTrack = null;
         }
      }
   }
}
