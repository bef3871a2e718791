/*
 * Drives the effect picker panel: rlAction holds a bubble tab and a page tab, each backed by its
 * own effect object that reports to the caller's EffectResult. setMessage shows the panel, passes
 * the same message to both effects and puts the page view in sample mode. hideView, or either
 * close button, hides the panel again and turns sample mode off. Tab clicks swap which of the two
 * sub-panels is visible and restyle the tab labels.
 */
package com.zalrarex.styleos12.free.media_tab;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.media_tab.effect.BubbleEffect;
import com.zalrarex.styleos12.free.media_tab.effect.PageEffect;
import com.zalrarex.styleos12.free.until.OtherUntil;

public class EffectClass implements View.OnClickListener {
    private Fragment fragment;
    private RelativeLayout rlAction, rlBubble, rlPage;
    private TextView tvBubble, tvPage;
    private PageEffect pageEffect;
    private BubbleEffect bubbleEffect;
    private EffectResult effectResult;

    /**
     * The EffectResult given here is also handed to both effect objects, so a pick in either panel
     * reaches the same callback.
     */
    EffectClass(Fragment fragment, View view, EffectResult effectResult) {
        this.fragment = fragment;
        this.effectResult = effectResult;
        bubbleEffect = new BubbleEffect(view, effectResult);
        pageEffect = new PageEffect(fragment, view, effectResult);
        rlAction = view.findViewById(R.id.rl_action);
        rlAction.setOnClickListener(this);
        rlBubble = view.findViewById(R.id.rl_bubble);
        rlPage = view.findViewById(R.id.rl_page);
        tvBubble = view.findViewById(R.id.tv_bubble_action);
        tvBubble.setOnClickListener(this);
        tvPage = view.findViewById(R.id.tv_page_action);
        tvPage.setOnClickListener(this);
        view.findViewById(R.id.im_close).setOnClickListener(this);
        view.findViewById(R.id.im_close_page).setOnClickListener(this);
    }

    /**
     * Call before hideView: sample mode on the page view is switched on here and is switched off
     * only by hideView or a close click.
     */
    public void setMessage(ItemMessage message) {
        rlAction.setVisibility(View.VISIBLE);
        bubbleEffect.setMessage(message);
        pageEffect.setMessage(message);
        pageEffect.getPageView().setSample(true);
    }

    /**
     * Without a context the animation cannot be started, so the panel is hidden directly instead.
     */
    public void hideView() {
        if (fragment.getContext() != null) {
            OtherUntil.startAnim(fragment.getContext(), rlAction, R.anim.fake_out, true);
        } else {
            rlAction.setVisibility(View.GONE);
        }
        pageEffect.getPageView().setSample(false);
    }

    @Override
    public void onClick(View v) {
        // Both tab ids share one handler, as do both close buttons; a close also notifies the
        // listener through closeEffect, which hideView does not.
        switch (v.getId()) {
            case R.id.tv_bubble_action:
            case R.id.tv_page_action:
                setBubbleAndPage(v);
                break;
            case R.id.im_close:
            case R.id.im_close_page:
                if (fragment.getContext() != null) {
                    OtherUntil.startAnim(fragment.getContext(), rlAction, R.anim.fake_out, true);
                } else rlAction.setVisibility(View.GONE);
                // The show in setMessage is matched here too, as in hideView.
                pageEffect.getPageView().setSample(false);
                effectResult.closeEffect();
                break;
        }
    }

    /**
     * The clicked tab gets the pressed background and white text, and the other tab gets the
     * unpressed background and grey #8f8f8f text; any id other than the bubble tab is handled as
     * the page tab.
     */
    private void setBubbleAndPage(View view) {
        if (view.getId() == R.id.tv_bubble_action) {
            rlBubble.setVisibility(View.VISIBLE);
            rlPage.setVisibility(View.GONE);
            tvBubble.setBackgroundResource(R.drawable.bg_bubble_press);
            tvPage.setBackgroundResource(R.drawable.bg_page_not_press);
            tvBubble.setTextColor(Color.WHITE);
            tvPage.setTextColor(Color.parseColor("#8f8f8f"));
        } else {
            rlBubble.setVisibility(View.GONE);
            rlPage.setVisibility(View.VISIBLE);
            tvBubble.setBackgroundResource(R.drawable.bg_bubble_not_press);
            tvPage.setBackgroundResource(R.drawable.bg_page_press);
            tvPage.setTextColor(Color.WHITE);
            tvBubble.setTextColor(Color.parseColor("#8f8f8f"));
            // Only the page tab calls onAction, and it does so on every selection; the bubble tab
            // just shows its panel.
            pageEffect.onAction();
        }
    }

    /**
     * effectResult carries the chosen effect id; closeEffect is called when a close button
     * dismisses the panel.
     */
    public interface EffectResult {
        void effectResult(String effectId);
        void closeEffect();
    }

    public PageEffect getPageEffect() {
        return pageEffect;
    }
}
