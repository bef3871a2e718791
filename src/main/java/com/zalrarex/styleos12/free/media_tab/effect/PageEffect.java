/*
 * Drives the full-screen page effects: a ViewPager of effect pages chooses the effect, a label
 * shows its name and PageView plays it. A single sent icon reports the current code to
 * EffectResult. The page listener keeps strEffect and the label in step with the selected page,
 * and onAction moves the pager back to the first page and replays its effect.
 */
package com.zalrarex.styleos12.free.media_tab.effect;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.adapter.PageEffectAdapter;
import com.zalrarex.styleos12.free.custom.effect.PageView;
import com.zalrarex.styleos12.free.custom.list.MeView;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.media_tab.EffectClass;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class PageEffect implements View.OnClickListener {
    private EffectClass.EffectResult effectResult;
    /**
     * Indexed by page position; the listener adds 5 to the position and subtracts it again to read
     * this array.
     */
    private String[] name = {"CONFETTI", "HEADLIGHT", "BALLOON", "CONFETTI", "LOVE", "FIREWORK", "LASER", "FIREBALL", "FLARES"};
    private ViewPager vp;
    private TextView tvName;
    private MeView meView;
    private PageView pageView;
    private String strEffect;

    public PageEffect(Fragment fragment, View v, EffectClass.EffectResult effectResult) {
        this.effectResult = effectResult;
        pageView = v.findViewById(R.id.page_view);
        vp = v.findViewById(R.id.vp_effect);
        tvName = v.findViewById(R.id.tv_name_page);
        tvName.setText("SENT WITH " + name[0]);
        // Matches page 0, which is on screen before any page-selected event fires.
        strEffect = "@&5";

        meView = v.findViewById(R.id.me_view_page);
        meView.setSample(true);
        v.findViewById(R.id.im_sent_page).setOnClickListener(this);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Shifts the page index into effect numbers starting at 5: page 0 gives 5 and
                // "@&5", and page 5 gives 10 and "@&a".
                i += 5;
                if (i < 10) {
                    strEffect = "@&" + i;
                } else if (i == 10) {
                    strEffect = "@&a";
                } else if (i == 11) {
                    strEffect = "@&b";
                } else if (i == 12) {
                    strEffect = "@&c";
                } else if (i == 13) {
                    strEffect = "@&d";
                }

                tvName.setText("SENT WITH " + name[i - 5]);
                // Effect 6 (page 1) starts from the centre of the preview bubble, found from its
                // position plus half its width and height; the other effects are played with 0, 0.
                if (i == 6) {
                    int x = (int) (meView.getX() + meView.getWidth() / 2);
                    int y = (int) (meView.getY() + meView.getHeight() / 2);
                    pageView.setXY(x, y);
                    pageView.action(i, -1, -1);
                } else {
                    pageView.action(i, 0, 0);
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp.setAdapter(new PageEffectAdapter(fragment.getChildFragmentManager()));
        CircleIndicator indicator = v.findViewById(R.id.indicator);
        indicator.setViewPager(vp);
    }


    public void setMessage(ItemMessage message) {
        meView.setItemMessage(message, new ArrayList<>());
    }

    public void onAction() {
        vp.setCurrentItem(0);
        // Plays effect 5 directly, matching page 0 and the initial strEffect.
        pageView.action(5, -1, -1);
    }

    public PageView getPageView() {
        return pageView;
    }

    @Override
    public void onClick(View view) {
        // Sends whatever code the last selected page set, or "@&5" if no page was selected.
        effectResult.effectResult(strEffect);
    }
}
