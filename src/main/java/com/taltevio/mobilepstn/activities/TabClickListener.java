/*
 * On click, unless ClickGuard reports a repeat, switches the pager to this tab's page and updates
 * lastTab, menu button visibility, the popup and tab state.
 */
package com.taltevio.mobilepstn.activities;

import android.view.View;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.utils.ClickGuard;

/** tab的点击事件 */
public final class TabClickListener implements View.OnClickListener {

	final MainActivity activity;
	/**
	 * Pager page this tab selects, fixed at construction.
	 */
	private int index = 0;

	public TabClickListener(MainActivity activity, int i) {
		this.activity = activity;
		index = i;
	}

	@Override
	public final void onClick(View v) {
		if (!ClickGuard.isRepeatFlag(MyApplication.dialing)) {
			System.out.println("点击时index："+index);
			MainActivity.viewPager.setCurrentItem(index);
			activity.lastTab = index;

			// The menu button shows for index 3 and above.
			if (index >= 3) {
				activity.menuButton.setVisibility(View.VISIBLE);
			} else {
				activity.menuButton.setVisibility(View.INVISIBLE);
			}
			MainActivity.dismissPopup();

			MainActivity.refreshTab(activity, index);
		}
	}
}
