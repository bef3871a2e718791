/*
 * Lets the user pick one of four bubble effects, and each sent icon works as a two-step toggle.
 * The first tap on an icon highlights its label, moves the preview MeView below that label and
 * plays the effect. A second tap on the same icon reports the chosen code to EffectResult.
 */
package com.zalrarex.styleos12.free.media_tab.effect;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.custom.list.MeView;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.media_tab.EffectClass;
import com.zalrarex.styleos12.free.until.OtherUntil;

import java.util.ArrayList;

public class BubbleEffect implements View.OnClickListener {
    private EffectClass.EffectResult effectResult;
    private ImageView[] im;
    private TextView[] tv;
    private MeView meView;
    private String strEffect;

    public BubbleEffect(View v, EffectClass.EffectResult effectResult) {
        this.effectResult = effectResult;
        meView = v.findViewById(R.id.me_view);
        meView.setSample(true);
        int[] idTv = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4};
        tv = new TextView[idTv.length];
        for (int i = 0; i < idTv.length; i++) {
            tv[i] = v.findViewById(idTv[i]);
            // Alpha 0.6 marks a label as unselected; onClick treats any alpha below 1 as
            // unselected and alpha 1 as the current choice.
            tv[i].setAlpha(0.6f);
        }
        int[] idIm = {R.id.im_sent_1, R.id.im_sent_2, R.id.im_sent_3, R.id.im_sent_4};
        im = new ImageView[idIm.length];

        for (int i = 0; i < idIm.length; i++) {
            im[i] = v.findViewById(idIm[i]);
            im[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < im.length; i++) {
            if (im[i].getId() == view.getId()) {
                // Every label starts at 0.6, so the confirm branch runs only after this index has
                // been selected, which means strEffect is already set.
                if (tv[i].getAlpha() < 1) {
                    tv[i].setAlpha(1);
                    im[i].setImageResource(R.drawable.ic_sent);
                    // Codes are one-based: tapping the third icon (i = 2) builds "@&3".
                    strEffect = "@&" + (i + 1);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) meView.getLayoutParams();
                    // The preview bubble is laid out under the chosen label, so it moves to
                    // whichever row was tapped.
                    layoutParams.addRule(RelativeLayout.BELOW, tv[i].getId());
                    meView.setLayoutParams(layoutParams);
                    meView.startEffect(OtherUntil.getTypeMode(strEffect), -1, -1);
                } else {
                    effectResult.effectResult(strEffect);
                }
            } else {
                // Every other icon is reset on each tap, so at most one label is highlighted at a
                // time.
                tv[i].setAlpha(0.6f);
                im[i].setImageResource(R.drawable.ic_cycle);
            }
        }
    }

    public void setMessage(ItemMessage message) {
        meView.setItemMessage(message, new ArrayList<>());
    }
}
