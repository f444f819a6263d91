package com.taltevio.mobilepstn.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

//viewpager需要的适配者

public final class FragmentListPagerAdapter extends android.support.v4.app.q
{

    /**
     * Held by reference, not copied, so later changes the caller makes to this list are seen by
     * the pager.
     */
    private ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(android.support.v4.app.l fm, ArrayList<Fragment> fragments)
    {
        super(fm);
        this.fragments = fragments;
    }

    /**
     * Empty override, so the superclass body for this call never runs.
     */
    @Override
    public void a(Object object)
    {
    }

    /**
     * Returns the fragment at this index, so an index outside the list throws.
     */
    @Override
    public Fragment a(final int position)
    {
        return fragments.get(position);
    }


    @Override
    public int b()
    {
        return fragments.size();
    }

    @Override
    public int c(final Object object)
    {
        return super.c(object);
    }
}
