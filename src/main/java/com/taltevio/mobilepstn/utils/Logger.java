/*
 * Wraps android.util.Log behind one static threshold: each method compares logLevel with its own
 * cutoff, from above 5 for verbose down to above 1 for error.
 */
package com.taltevio.mobilepstn.utils;

import android.util.Log;

public final class Logger {
	/**
	 * At 6 every level logs. Each step down silences the lowest remaining level, and 1 silences
	 * errors too.
	 */
	private static int logLevel = 6;

	public static void verbose(String tag, String msg) {
		if (logLevel > 5) {
			Log.v(tag, msg);
		}
	}
	public static void debug(String tag, String msg) {
		if (logLevel > 4) {
			Log.d(tag, msg);
		}
	}
	public static void info(String tag, String msg) {
		if (logLevel > 3) {
			Log.i(tag, msg);
		}
	}
	public static void warn(String tag, String msg) {
		if (logLevel > 2) {
			Log.w(tag, msg);
		}
	}
	public static void error(String tag, String msg) {
		if (logLevel > 1) {
			Log.e(tag, msg);
		}
	}
	/**
	 * Goes through info, so it obeys the same level check.
	 */
	public static void logInfo(String tag, String msg) {
		info(tag, msg);
	}
}
