// Stand-in for com.skydoves.colorpickerpreference.ColorPickerView of ColorPickerPreference 1.0 (the
// served 2.x moved this API): a palette picture; touching it picks the pixel colour under the
// finger. Its attributes (app:palette, app:selector) are declared in the app's
// res/values/attrs_colorpicker.xml.
package com.skydoves.colorpickerpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrarex.styleos12.free.R;

/**
 * Shows app:palette (a BitmapDrawable) fitted in the view, and app:selector, if given, over the
 * touched point. A touch (down, move, up) on a non-transparent palette pixel hands its colour to the
 * ColorListener.
 */
public class ColorPickerView extends FrameLayout {
    private final ImageView palette;
    private ImageView selector;
    private ColorListener mColorListener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
        Drawable paletteDrawable, selectorDrawable;
        try {
            paletteDrawable = a.getDrawable(R.styleable.ColorPickerView_palette);
            selectorDrawable = a.getDrawable(R.styleable.ColorPickerView_selector);
        } finally {
            a.recycle();
        }
        setPadding(0, 0, 0, 0);
        palette = new ImageView(context);
        if (paletteDrawable != null) palette.setImageDrawable(paletteDrawable);
        LayoutParams paletteParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paletteParams.gravity = Gravity.CENTER;
        addView(palette, paletteParams);
        if (selectorDrawable != null) {
            selector = new ImageView(context);
            selector.setImageDrawable(selectorDrawable);
            LayoutParams selectorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(selector, selectorParams);
        }
    }

    public void setColorListener(ColorListener colorListener) {
        mColorListener = colorListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                return pick(event.getX(), event.getY());
            default:
                return false;
        }
    }

    /** Picks the palette pixel under (x, y); false when it is outside the palette or transparent. */
    private boolean pick(float x, float y) {
        int color = colorAt(x, y);
        if (color == Color.TRANSPARENT) return false;
        if (selector != null) {
            selector.setX(x - selector.getWidth() / 2f);
            selector.setY(y - selector.getHeight() / 2f);
        }
        if (mColorListener != null) mColorListener.onColorSelected(new ColorEnvelope(color));
        return true;
    }

    private int colorAt(float x, float y) {
        Drawable drawable = palette.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return Color.TRANSPARENT;
        // Map the view point back into the bitmap through the palette's fit-center matrix.
        Matrix invert = new Matrix();
        palette.getImageMatrix().invert(invert);
        float[] point = {x - palette.getLeft(), y - palette.getTop()};
        invert.mapPoints(point);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int bx = (int) (point[0] * bitmap.getWidth() / drawable.getIntrinsicWidth());
        int by = (int) (point[1] * bitmap.getHeight() / drawable.getIntrinsicHeight());
        if (point[0] < 0 || point[1] < 0 || bx >= bitmap.getWidth() || by >= bitmap.getHeight()) {
            return Color.TRANSPARENT;
        }
        return bitmap.getPixel(bx, by);
    }
}
