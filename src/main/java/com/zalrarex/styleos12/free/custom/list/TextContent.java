/*
 * Wraps a message's text with an overlay image that shows it blurred. setText stores the effect
 * type and, for type 4, schedules setBlur. setBlur snapshots the text into a blurred bitmap laid
 * exactly over it and hides the text. touchMe animates the text back in, and clearBlur removes the
 * overlay at once.
 */
package com.zalrarex.styleos12.free.custom.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;

public class TextContent extends RelativeLayout {
    private TextView tvContent;
    private ImageView im;
    /** The effect type of the text set last; 4 is blurred. */
    private int mode;

    public TextContent(Context context) {
        super(context);
        init();
    }

    public TextContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ResourceType")
    private void init() {
        tvContent = new TextView(getContext());
        tvContent.setId(5);
        addView(tvContent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        im = new ImageView(getContext());
        addView(im);
    }


    public void setText(String text, int type) {
        tvContent.setText(text);
        mode = type;
        if (type == 4) {
            // The blur is delayed 120 ms so the text is drawn and has a size before it is captured
            // into a bitmap. It is dropped if a text of another type has been set meanwhile.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mode == 4) setBlur();
                }
            }, 120);

        }
    }

    public void setBlur() {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Aligning all four edges to view id 5 gives the overlay exactly the text's bounds.
        lp.addRule(ALIGN_TOP, 5);
        lp.addRule(ALIGN_BOTTOM, 5);
        lp.addRule(ALIGN_START, 5);
        lp.addRule(ALIGN_END, 5);
        im.setLayoutParams(lp);
        // Captures the text as it is currently drawn and passes 20 as the blur strength, so the
        // text must already be laid out.
        Bitmap bitmap = UntilSoundAndImage.blurImage(getContext(),
                UntilSoundAndImage.getBitmapFromView(tvContent), 20);
        im.setImageBitmap(bitmap);
        im.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the text's size, which the overlay's alignment rules
        // depend on.
        tvContent.setVisibility(INVISIBLE);
    }



    public void touchMe() {
        // Acts only while the text is blurred.
        if (tvContent.getVisibility() == INVISIBLE) {
            OtherUntil.startAnim(getContext(), im, R.anim.fake_out, true);
            OtherUntil.startAnim(getContext(), tvContent, R.anim.fake_in, false);
        }
    }

    public void clearBlur() {
        // Each step checks the current state first, so calling this on unblurred text changes
        // nothing.
        if (im.getVisibility() == VISIBLE) {
            im.setVisibility(GONE);
        }
        if (tvContent.getVisibility() == INVISIBLE) {
            tvContent.setVisibility(VISIBLE);
        }
    }

    public TextView getTvContent() {
        return tvContent;
    }
}
