package com.taltevio.mobilepstn.utils;

public final class AppConfig {
	/**
	 * Mutable static flags shared across threads; ProgressThread uses isTracking as its run flag.
	 */
	public static boolean isTracking = false;
	public static boolean isRunning = true;
	public static boolean isMuted = false;
	public static boolean isPlaying = false;
	public static int playingPosition = 1024;
}
