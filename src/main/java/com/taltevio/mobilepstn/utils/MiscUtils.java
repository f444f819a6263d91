/*
 * Static helpers for the app's screens: scaling a photo into a 165 px box, formatting call
 * durations as Chinese text or as a clock, choosing the index letter for a name, copying the
 * bundled address database into app storage, and tearing down shared popup, keyboard and playback
 * state. The class keeps no state of its own. dismissDialog and stopPlayback act on static fields
 * of MainActivity, RecordAdapter and AppConfig, so they affect whatever those fields hold at the
 * moment of the call.
 */
package com.taltevio.mobilepstn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.adapter.RecordAdapter;
import com.taltevio.padmobilepstn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

public final class MiscUtils {

	
	/**
	 * Fits the image inside a 165x165 box and keeps its aspect ratio. Smaller images are enlarged,
	 * e.g. 100x50 scales by 1.65.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap) {

		int photowidth = bitmap.getWidth();
		int photoheight = bitmap.getHeight();
		float scaleWidth = ((float) 165) / photowidth;
		float scaleHeight = ((float) 165) / photoheight;
		float scale = 0;
		Matrix matrix = new Matrix();
		// Takes the smaller ratio so the longer side ends up at 165 px. For 330x660, the ratios
		// are 0.5 and 0.25, so 0.25 gives about 82x165.
		if (scaleHeight > scaleWidth) {
			scale = scaleWidth;
		} else {
			scale = scaleHeight;
		}
		matrix.postScale(scale, scale);
		Bitmap bitMap = Bitmap.createBitmap(bitmap, 0, 0, photowidth, photoheight, matrix, true);
		return bitMap;
	}

	/**
	 * Seconds are padded only below 10, and larger values are never padded: 5 gives "05秒", while
	 * 65 gives "1分5秒".
	 */
	public static String formatDurationChinese(int duration) {
		String temp = "";
		if (duration < 10) {
			temp = "0" + duration + "秒";
		} else if (duration >= 10 && duration < 60) {
			temp = duration + "秒";
		} else if (duration >= 60 && duration < 3600) {
			int m = duration / 60;
			int s = duration % 60;
			temp = m + "分" + s + "秒";
		} else if (duration >= 3600) {
			// 3725 gives h=1, m=2, s=5, i.e. "1时2分5秒".
			int h = duration / 3600;
			int m = (duration % 3600) / 60;
			int s = (duration % 3600) % 60;
			temp = h + "时" + m + "分" + s + "秒";
		}
		return temp;
	}

	public static String getFirstLetter(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		// Only the first non-blank character counts. Latin letters come back uppercased; digits,
		// symbols and other scripts give "#".
		char c = str.trim().substring(0, 1).charAt(0);

		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * Uses MainActivity's static popupWindow, so nothing happens when no popup has been made or it
	 * is already hidden.
	 */
	public static void dismissDialog() {
		if (MainActivity.popupWindow != null) {
			if (MainActivity.popupWindow.isShowing()) {
				MainActivity.dismissPopup();
			}
		}
	}

	/**
	 * The "input_method" string is the name Context.INPUT_METHOD_SERVICE stands for, and the
	 * view's window token picks the window whose keyboard is hidden.
	 */
	public static void hideKeyboard(Context context, View view) {
		((InputMethodManager) context.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Returns true when a file of the resource's length is already there or the copy finished; an
	 * exception while opening, reading or writing returns false.
	 */
	public static boolean copyAddressDatabase(Context mContext) {
		boolean isCopySuc = false;
		try {
			File db = new File(mContext.getFilesDir(), "address.db");
			// available() is read before any byte is taken from the stream, and its value stands
			// for the whole resource's length in the comparison below.
			InputStream rawIn = mContext.getResources().openRawResource(R.raw.address);
			// An existing copy of the raw resource's length is never overwritten, so a changed
			// raw resource of that length does not replace a file copied earlier. A copy of
			// another length, such as one cut short by a failed copy, is copied again.
			if (db.exists() && db.length() == rawIn.available()) {
				rawIn.close();
				isCopySuc = true;
			} else {
				FileOutputStream fileOut = mContext.openFileOutput("address.db", Context.MODE_WORLD_READABLE);
				byte[] b = new byte[1024 * 1024];
				int len = 0;
				try {
					// Copies in 1 MiB chunks; a read of 0 or -1 ends the loop.
					while ((len = rawIn.read(b)) > 0) {
						fileOut.write(b, 0, len);
					}
				} finally {
					fileOut.close();
					rawIn.close();
				}
				isCopySuc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isCopySuc = false;
		}
		return isCopySuc;
	}

	/**
	 * Pads each field to two digits: 75 gives "01:15", 3725 gives "01:02:05", and 36000 gives
	 * "10:00:00".
	 */
	public static String formatDurationClock(int duration) {
		String temp = "";
		if (duration < 10) {
			temp = "00:0" + duration;
		} else if (duration >= 10 && duration < 60) {
			temp = "00:" + duration;
		} else if (duration >= 60 && duration < 3600) {
			// Under an hour only minutes and seconds show: 605 gives m=10, s=5, so "10:05".
			int m = duration / 60;
			int s = duration % 60;
			if (m < 10 && s < 10) {
				temp = "0" + m + ":" + "0" + s;
			} else if (m < 10 && s >= 10) {
				temp = "0" + m + ":" + s;
			} else if (m >= 10 && s < 10) {
				temp = m + ":" + "0" + s;
			} else if (m >= 10 && s >= 10) {
				temp = m + ":" + s;
			}
		} else if (duration >= 3600) {
			// h is at least 1 here. Hours are padded only below 10 and are never capped, so 360000
			// gives "100:00:00".
			int h = duration / 3600;
			int m = (duration % 3600) / 60;
			int s = (duration % 3600) % 60;
			if (h > 0 && h < 10) {
				if (m < 10 && s < 10) {
					temp = "0" + h + ":" + "0" + m + ":" + "0" + s;
				} else if (m < 10 && s >= 10) {
					temp = "0" + h + ":" + "0" + m + ":" + s;
				} else if (m >= 10 && s < 10) {
					temp = "0" + h + ":" + m + ":" + "0" + s;
				} else if (m >= 10 && s >= 10) {
					temp = "0" + h + ":" + m + ":" + s;
				}
			} else if (h >= 10) {
				if (m < 10 && s < 10) {
					temp = h + ":" + "0" + m + ":" + "0" + s;
				} else if (m < 10 && s >= 10) {
					temp = h + ":" + "0" + m + ":" + s;
				} else if (m >= 10 && s < 10) {
					temp = h + ":" + m + ":" + "0" + s;
				} else if (m >= 10 && s >= 10) {
					temp = h + ":" + m + ":" + s;
				}
			}
		}
		return temp;
	}

	public static void stopPlayback() {
		if (RecordAdapter.player != null) {
			// These AppConfig values are reset only when a player exists; isPlaying is cleared
			// on every call.
			AppConfig.playingPosition = 1024;
			AppConfig.isTracking = false;
			RecordAdapter.player.stop();
			RecordAdapter.player.release();
			// Clearing the static reference makes later calls skip stop and release.
			RecordAdapter.player = null;
		}
		AppConfig.isPlaying = false;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Callers may pass null or an already recycled bitmap.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
	}

	/**
	 * A path that does not exist counts as deleted and returns true. File.delete removes a
	 * directory only when it is empty, so a directory with contents returns false.
	 */
	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			// A file is deleted once and that delete gives the result; a directory is deleted below.
			if (file.isFile()) {
				return file.delete();
			}
			if (!file.delete()) {
				return false;
			}
		}
		return true;
	}

}
