/*
 * Reacts to page changes in a four-page tab bar. It records lastTab when the scroll state changes
 * and slides the bottom indicator line from the previous page's offset to the new one. It also
 * shows the menu button only on page 3, refreshes tab state and closes any popup.
 * MainActivity.currentPage holds the previous page: onPageSelected reads it first and overwrites
 * it at the end.
 */
package com.taltevio.mobilepstn.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.taltevio.mobilepstn.utils.Logger;

public final class TabPageChangeListener implements
        ViewPager.OnPageChangeListener {

    final MainActivity activity;

    public TabPageChangeListener(MainActivity act) {
        activity = act;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // Runs on every scroll state change, so lastTab follows the pager for swipes as well as
        // clicks.
        activity.lastTab = MainActivity.viewPager.getCurrentItem();
    }

    /**
     * No per-frame work; only the selected page is handled.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Here MainActivity.currentPage holds the previously selected page, and it is overwritten
     * with position at the end.
     */
    @Override
    public final void onPageSelected(int position) {

        Logger.info("dfp", "arg0:" + position);
        Logger.info("dfp", "currIndex:" + MainActivity.currentPage);
        // Stays null when the page did not change or position is outside 0 to 3, so no animation
        // runs.
        Animation animation = null;
        /** 设置动画 */
        switch (position) {
            case 0:
                // Moving to page 0 slides from the old page's step value to x = 0.
                if (MainActivity.currentPage == 1) {
                    animation = new TranslateAnimation(
                            activity.tabStep, 0, 0, 0);
                } else if (MainActivity.currentPage == 2) {
                    animation = new TranslateAnimation(
                            activity.tabStepTwo, 0, 0, 0);
                } else if (MainActivity.currentPage == 3) {
                    animation = new TranslateAnimation(
                            activity.tabStepThree, 0, 0, 0);
                }
                break;
            case 1:
                if (MainActivity.currentPage == 0) {
                    // Coming from page 0 the start is offset; from other pages it is that page's
                    // step value.
                    animation = new TranslateAnimation(
                            activity.offset, activity.tabStep, 0,
                            0);
                } else if (MainActivity.currentPage == 2) {
                    Logger.info("dfp", "arg0 =" + position + "currIndex = " + MainActivity.currentPage);
                    animation = new TranslateAnimation(
                            activity.tabStepTwo, activity.tabStep, 0,
                            0);
                } else if (MainActivity.currentPage == 3) {
                    animation = new TranslateAnimation(
                            activity.tabStepThree, activity.tabStep, 0,
                            0);
                }
                break;
            case 2:
                if (MainActivity.currentPage == 0) {
                    animation = new TranslateAnimation(
                            activity.offset, activity.tabStepTwo,
                            0, 0);
                } else if (MainActivity.currentPage == 1) {
                    animation = new TranslateAnimation(
                            activity.tabStep, activity.tabStepTwo, 0, 0);
                } else if (MainActivity.currentPage == 3) {
                    animation = new TranslateAnimation(
                            activity.tabStepThree, activity.tabStepTwo, 0,
                            0);
                }
                break;
            case 3:
                if (MainActivity.currentPage == 0) {
                    animation = new TranslateAnimation(
                            activity.offset,
                            activity.tabStepThree, 0, 0);
                } else if (MainActivity.currentPage == 1) {
                    animation = new TranslateAnimation(
                            activity.tabStep, activity.tabStepThree, 0,
                            0);
                } else if (MainActivity.currentPage == 2) {
                    animation = new TranslateAnimation(
                            activity.tabStepTwo,
                            activity.tabStepThree, 0, 0);
                }

                 // Runs each time page 3 is selected, and only if timerHandler exists.
                 if (activity.myApplication.timerHandler != null) {
                     activity.myApplication.timerHandler.sendEmptyMessage(6);
                     Logger.info("lsl",
                     "滑动时的消息6");
                 }

                break;
            default:
                break;
        }

        // The menu button belongs to page 3 only.
        if (position == 3) {
            activity.menuButton.setVisibility(View.VISIBLE);
        } else {
            activity.menuButton.setVisibility(View.INVISIBLE);
        }

        MainActivity.refreshTab(activity, position);

        MainActivity.dismissPopup();

        // Must come after the switch, which reads the previous page from currentPage.
        MainActivity.currentPage = position;
        if (animation != null) {
            // setFillAfter keeps the line at its end position; without it the line would jump back
            // after 200 ms.
            animation.setFillAfter(true);
            animation.setDuration(200);
            activity.bottomLine.startAnimation(animation);
        }
    }
}
