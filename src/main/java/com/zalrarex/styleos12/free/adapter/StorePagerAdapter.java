/*
 * Backs a three-page ViewPager. Position 0 builds a PaintFragment, 1 builds an EmojiFragment, and
 * any other position builds a ContactFragment, and each is handed its matching result callback.
 * The callbacks are read only inside getItem, so the setters must run before the pager first asks
 * for a page. FragmentPagerAdapter keeps fragments it has already built, so setting a callback
 * later does not reach them.
 */
package com.zalrarex.styleos12.free.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalrarex.styleos12.free.fragment.media.ContactFragment;
import com.zalrarex.styleos12.free.fragment.media.EmojiFragment;
import com.zalrarex.styleos12.free.fragment.media.PaintFragment;

public class StorePagerAdapter extends FragmentPagerAdapter {
    private EmojiFragment.EmojiResult emojiResult;

    public void setEmojiResult(EmojiFragment.EmojiResult emojiResult) {
        this.emojiResult = emojiResult;
    }
    private ContactFragment.ContactResult contactResult;

    public void setContactResult(ContactFragment.ContactResult contactResult) {
        this.contactResult = contactResult;
    }
    private PaintFragment.PaintResult paintResult;

    public void setPaintResult(PaintFragment.PaintResult paintResult) {
        this.paintResult = paintResult;
    }

    public StorePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        switch (position){
            case 0:
                PaintFragment paintFragment = new PaintFragment();
                paintFragment.setPaintResult(paintResult);
                return paintFragment;
            case 1:
                EmojiFragment emojiFragment = new EmojiFragment();
                emojiFragment.setEmojiResult(emojiResult);
                return emojiFragment;
                // With getCount at 3, this default branch serves position 2.
                default:
                    ContactFragment contactFragment = new ContactFragment();
                    contactFragment.setContactResult(contactResult);
                    return contactFragment;
        }

    }

    @Override
    public int getCount() {
        return 3;
    }
}
