/*
 * A tab change ends any RecordAdapter playback and resets AppConfig's playing flags.
 */
package com.taltevio.mobilepstn.utils;

/**
 * 切换页面时的处理。Called by MainActivity.refreshTab for every tab but the memo tab: leaving the
 * memo page stops the memo recording that may still be playing.
 */
public final class PageHelper {

	public static void onTabSelected() {
		MiscUtils.stopPlayback();
	}
}
