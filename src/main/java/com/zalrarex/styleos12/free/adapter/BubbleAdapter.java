/*
 * Supplies a view pager with a fixed number of pages, each a BubbleFragment built from its page
 * index; the count is set once in the constructor and never changes.
 */
package com.zalrarex.styleos12.free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrarex.styleos12.free.fragment.BubbleFragment;

public class BubbleAdapter extends FragmentPagerAdapter {
    private int numberBubble = 0;

    public BubbleAdapter(FragmentManager fm, int numberBubble) {
        super(fm);
        this.numberBubble = numberBubble;
    }

    @Override
    public Fragment getItem(int position) {
        return BubbleFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return numberBubble;
    }
}
