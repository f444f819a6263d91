package com.taltevio.mobilepstn.utils;

public final class AppConfig {
	/**
	 * Mutable static flags shared across threads; ProgressThread uses isDebug as its run flag.
	 */
	public static boolean isDebug = false;
	public static boolean isRunning = true;
	public static boolean isMuted = false;
	public static boolean isRecording = false;
	public static int bufferSize = 1024;
}
