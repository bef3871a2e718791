/*
 * A RelativeLayout that hosts a MyPaint canvas inset by a margin, a close icon and a full-size
 * stroke-width preview. MyPaint calls startTouch on each stroke start; that shows the close icon
 * and notifies both result listeners. Clicking the close icon clears the drawing and reports
 * onHide. getBitmap hands the drawing to image helpers and then clears it the same way. A SeekBar,
 * once attached, shows the preview while it is dragged and applies the width to MyPaint on
 * release.
 */
package com.zalrarex.styleos12.free.custom.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.fragment.media.PaintFragment;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;

public class PaintLayout extends RelativeLayout implements View.OnClickListener, MyPaint.MyPaintListener {

    private MyPaint myPaint;
    private PreView preView;
    private ImageView imClose;

    private PaintFragment.PaintResult paintResult;
    private PaintLayoutResult paintLayoutResult;

    public interface PaintLayoutResult{
        void onShow();
        void onHide();
    }

    public void setPaintLayoutResult(PaintLayoutResult paintLayoutResult) {
        this.paintLayoutResult = paintLayoutResult;
    }

    public void setPaintResult(PaintFragment.PaintResult paintResult) {
        this.paintResult = paintResult;
    }
    public PaintLayout(Context context) {
        super(context);
        init();
    }

    public PaintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Views are added in order: canvas, close icon, then preview. The preview comes last, so while
     * visible it draws over both.
     */
    private void init() {
        setBackgroundResource(R.drawable.bg_paint);
        myPaint = new MyPaint(getContext());
        myPaint.setMyPaintListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int pad = (int) (getResources().getDimension(R.dimen.margin_my_paint));
        params.setMargins(pad, pad, pad, pad);
        addView(myPaint, params);
        imClose = new ImageView(getContext());
        int size = (int) (getResources().getDimension(R.dimen.size_im_close_paint));
        imClose.setImageResource(R.drawable.close);
        imClose.setVisibility(View.GONE);
        // Padding is a third of the icon size on each side; for size 60 that is 20 per side,
        // leaving a 20-pixel image area.
        imClose.setPadding(size / 3, size / 3, size / 3, size / 3);
        imClose.setOnClickListener(this);
        // With no alignment rules, RelativeLayout places the icon at the top-left corner.
        addView(imClose, new LayoutParams(size, size));
        preView = new PreView(getContext());
        addView(preView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        preView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        imClose.setVisibility(View.GONE);
        myPaint.clearPaint();
        if (paintLayoutResult!=null) paintLayoutResult.onHide();
    }

    @Override
    public void startTouch(MyPaint myPaint) {
        imClose.setVisibility(View.VISIBLE);
        if (paintResult!=null) paintResult.onPaintTouch();
        if (paintLayoutResult!=null) paintLayoutResult.onShow();
    }

    public Bitmap getBitmap() {
        // The helpers receive myPaint while its strokes are still present; clearPaint runs only
        // afterwards to reset for the next drawing.
        Bitmap bitmap = UntilSoundAndImage.getBitmapFromView(myPaint);
        bitmap = UntilSoundAndImage.getResizedBitmap(bitmap,700);
        imClose.setVisibility(View.GONE);
        myPaint.clearPaint();
        return bitmap;
    }

    public void setSeekBar(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preView.setVisibility(View.VISIBLE);
                // Adding 5 keeps the width at least 5, so progress 0 still previews a visible
                // line; the same offset is applied in onStopTrackingTouch.
                preView.setSize(progress + 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                preView.setVisibility(View.GONE);
                // The width is read once, at release, with the same +5 offset as the preview, so
                // progress 15 gives width 20.
                myPaint.setSize(seekBar.getProgress() + 5);
            }
        });
    }

    public void setEnableTouch(boolean enabled) {
        // Disabling the icon as well means the drawing cannot be cleared by it while touch is off.
        imClose.setEnabled(enabled);
        myPaint.setTouchActive(enabled);
    }

    public MyPaint getMyPaint() {
        return myPaint;
    }
}
