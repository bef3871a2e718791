/*
 * Supplies a ViewPager with six pages, each a new EffectFragment built without arguments, so the
 * position never changes which fragment is created.
 */
package com.zalrarex.styleos12.free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrarex.styleos12.free.media_tab.effect.EffectFragment;

public class PageEffectAdapter extends FragmentPagerAdapter {
    public PageEffectAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return new EffectFragment();
    }

    @Override
    public int getCount() {
        return 6;
    }

}
