/*
 * Lays out a received-message row with image and text start-aligned; a weighted spacer pushes each
 * time column to the far end. The time views start shifted right by sizeTime so they are hidden. A
 * leftward drag passed to onChangeSwipe slides only the time views in while the bubbles stay put.
 * onEnd posts a runnable that steps the offset back to rest every 5 ms.
 */
package com.zalrarex.styleos12.free.custom.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zalrarex.styleos12.free.R;

public class YouView extends MessageView {
    public YouView(Context context) {
        super(context);
    }

    public YouView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YouView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        llIm.setGravity(Gravity.CENTER_VERTICAL);
        llIm.setOrientation(HORIZONTAL);
        addView(llIm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //add view im
        LayoutParams lpIm = new LayoutParams(getResources().getDisplayMetrics().widthPixels * 5 / 9,
                LayoutParams.WRAP_CONTENT);
        lpIm.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(im, lpIm);

        //add width view
        View view = new View(getContext());
        // Zero width with weight 1 takes all leftover space, so the time column sits at the end of
        // the line whatever the bubble's width.
        llIm.addView(view, new LinearLayout.LayoutParams(0, 1, 1));


        //add time im
        llIm.addView(tvTimeIm, new LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));


        // add view text
        llTv.setGravity(Gravity.CENTER_VERTICAL);
        llTv.setOrientation(HORIZONTAL);
        addView(llTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //add tv content
        LayoutParams lpTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTv.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        llTv.addView(tvContent, lpTv);


        //add width tv
        View view2 = new View(getContext());
        llTv.addView(view2, new LinearLayout.LayoutParams(0, 1, 1));


        //add time tv
        llTv.addView(tvTime, new LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));

        //add tv try
        LayoutParams lpTry =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTry.setMarginStart((int) getResources().getDimension(R.dimen.margin_end_message));
        addView(tvTry, lpTry);


        tvContent.setBackgroundResource(share.getBubbleYou());
        tvContent.getTvContent().setTextColor(share.getColorTextYou());

        //move time views
        tvTime.setTranslationX(sizeTime);
        // With the line above, each time view rests sizeTime right of its slot, past the row's
        // edge.
        tvTimeIm.setTranslationX(sizeTime);
    }



    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Same spring-back as the sent row: 20 px per 5 ms tick, with 3 * swipeValue undoing
            // the division by 3 in onChangeSwipe.
            swipeValue += 20;
            if (swipeValue < 0) {
                onChangeSwipe(3 * swipeValue);
                handler.postDelayed(this, 5);
            } else {
                onChangeSwipe(0);
            }
        }
    };

    @Override
    public void onChangeSwipe(float dx) {
        // The time moves 7/6 of the offset so it ends nearly flush. With sizeTime 60, dx -180 is
        // capped to -150 and swipeValue becomes -50, giving a translation of 60 - 58.3 = 1.7 px.
        if (dx < -sizeTime * 2.5) {
            dx = (float) (-sizeTime * 2.5);
        }
        // Rightward drags are ignored, so the time never moves further off its slot.
        if (dx <= 0) {
            swipeValue = dx / 3;
            if (llTv.getVisibility() == VISIBLE) {
                tvTime.setTranslationX(sizeTime + swipeValue* 7 /6);
            }
            if (llIm.getVisibility() == VISIBLE) {
                tvTimeIm.setTranslationX(sizeTime + swipeValue* 7 /6);
            }
        }
    }

    @Override
    public void onEnd() {
        // The runnable starts from the offset that the last onChangeSwipe left.
        handler.post(runnable);
    }
}
