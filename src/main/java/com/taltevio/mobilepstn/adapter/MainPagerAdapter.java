/*
 * Feeds a fixed list of fragments to a ViewPager: position i shows fragments.get(i), and the page
 * count is the list size. Because destroyItem is empty, this adapter never detaches a page that
 * scrolls away, so every page visited stays attached.
 */
package com.taltevio.mobilepstn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

//viewpager需要的适配者

public final class MainPagerAdapter extends FragmentPagerAdapter
{

    /**
     * Held by reference, not copied, so later changes the caller makes to this list are seen by
     * the pager.
     */
    private ArrayList<Fragment> fragments;

    public MainPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Empty override, so the superclass body for this call never runs.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
    }

    /**
     * Returns the fragment at this index, so an index outside the list throws.
     */
    @Override
    public Fragment getItem(final int position)
    {
        return fragments.get(position);
    }


    @Override
    public int getCount()
    {
        return fragments.size();
    }

    /**
     * Delegates unchanged. The PagerAdapter default returns POSITION_UNCHANGED, so
     * notifyDataSetChanged does not re-create pages that already exist.
     */
    @Override
    public int getItemPosition(final Object object)
    {
        return super.getItemPosition(object);
    }
}
