/*
 * Lays out a sent-message row by placing the base views right-aligned in an image line, a text
 * line and a retry label, with both lines starting shifted right so their time column is hidden. A
 * caller passes a leftward drag distance to onChangeSwipe to slide the lines and reveal the time,
 * then calls onEnd. onEnd posts a runnable that steps the offset back to rest every 5 ms.
 * swipeValue, a base-class field, carries the current offset between those calls.
 */
package com.zalrarex.styleos12.free.custom.list;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zalrarex.styleos12.free.R;

public class MeView extends MessageView {
    public MeView(Context context) {
        super(context);
    }

    public MeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        // super.init creates the child views but adds neither line, so this override must place
        // them; the base setItemMessage casts im's layout params to LinearLayout params and needs
        // im inside llIm.
        super.init();
        llIm.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llIm.setOrientation(HORIZONTAL);
        addView(llIm, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //add view im
        LayoutParams lpIm = new LayoutParams(getResources().getDisplayMetrics().widthPixels * 5 / 9,
                LayoutParams.WRAP_CONTENT);
        lpIm.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(im, lpIm);


        //add im and tv error
        int size = (int) getResources().getDimension(R.dimen.size_im_error);
        // lpError is reused below for the text line's error icon, so both icons get the same
        // square size and end margin.
        LayoutParams lpError = new LayoutParams(size, size);
        lpError.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llIm.addView(imErrorIm, lpError);

        //add tvTime
        llIm.addView(tvTimeIm, new LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));


        // add view text
        llTv.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llTv.setOrientation(HORIZONTAL);
        addView(llTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //add tvContent
        LayoutParams lpTv = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTv.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        llTv.addView(tvContent, lpTv);


        //add im error tv
        llTv.addView(imErrorTv, lpError);

        //add time tvMe
        llTv.addView(tvTime, new LayoutParams(sizeTime, LayoutParams.WRAP_CONTENT));

        //add tv try
        LayoutParams lpTryMe =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpTryMe.gravity = Gravity.END;
        lpTryMe.setMarginEnd((int) getResources().getDimension(R.dimen.margin_end_message));
        addView(tvTry, lpTryMe);

        //move linear tv and im
        llIm.setTranslationX(sizeTime);
        // With the line above, both lines sit sizeTime to the right at rest, which puts their
        // fixed-width time column past the right edge; onChangeSwipe subtracts from this offset.
        llTv.setTranslationX(sizeTime);

        tvContent.setBackgroundResource(share.getBubbleMe());
        tvContent.getTvContent().setTextColor(share.getColorTextMe());
    }





    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick moves the offset 20 px toward zero. Passing 3 * swipeValue undoes the
            // division by 3 in onChangeSwipe, so swipeValue keeps the new value. From -50 the
            // ticks give -30, -10, then 10, which ends with onChangeSwipe(0).
            swipeValue += 20;
            if (swipeValue < 0) {
                onChangeSwipe(3 * swipeValue);
                handler.postDelayed(this, 5);
            } else {
                // With dx 0, onChangeSwipe puts the row back at its resting place.
                onChangeSwipe(0);
            }
        }
    };

    @Override
    public void onChangeSwipe(float dx) {
        // The drag is capped at 2.5 * sizeTime and scaled by a third. With sizeTime 60, dx -180 is
        // capped to -150 and swipeValue becomes -50, so the text line sits at 10 and its time
        // moves a further -8.3 px.
        if (dx < -sizeTime * 2.5) {
            dx = (float) (-sizeTime * 2.5);
        }
        // Rightward drags (dx > 0) are ignored, so rows never move right of their resting offset.
        if (dx <= 0) {
            swipeValue = dx / 3;
            if (llTv.getVisibility() == VISIBLE) {
                llTv.setTranslationX(swipeValue + sizeTime);
                tvTime.setTranslationX(swipeValue / 6);
            }
            if (llIm.getVisibility() == VISIBLE) {
                llIm.setTranslationX(swipeValue + sizeTime);
                tvTimeIm.setTranslationX(swipeValue / 6);
            }
        }
    }

    @Override
    public void onEnd() {
        // The runnable starts from the offset that the last onChangeSwipe left in swipeValue.
        handler.post(runnable);
    }
}
