/*
 * Shows a contact avatar in one of three ways: a circular picture, up to two uppercase initials on
 * a background drawable, or a placeholder icon when neither a picture nor a name is available. An
 * ImageView and a TextView both fill this RelativeLayout. Each setImage overload chooses which of
 * the two is visible. Both overloads build initials the same way, and every picture passes through
 * getCroppedBitmap before it is shown.
 */
package com.zalrarex.styleos12.free.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;

import java.io.IOException;

public class ImageName extends RelativeLayout {

    private ImageView im;
    private TextView tv;

    public ImageName(Context context) {
        super(context);
        init();
    }

    public ImageName(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageName(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * The text view is added last, so it sits above the image view. Which one the user sees is
     * decided by visibility, not by stacking order.
     */
    private void init() {
        im = new ImageView(getContext());
        tv = new TextView(getContext());
        tv.setBackgroundResource(R.drawable.bg_no_contact);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/Arial Rounded Bold.ttf"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(im, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tv, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A bitmap takes priority over a name, and both null shows the placeholder. A null bitmap with
     * an empty name matches no branch, so whatever was shown before stays on screen.
     */
    public void setImage(Bitmap bitmap, String name) {
        if (bitmap == null && name == null) {
            im.setVisibility(VISIBLE);
            tv.setVisibility(GONE);
            im.setImageResource(R.drawable.ic_no_contact);
        } else if (bitmap != null) {
            im.setVisibility(VISIBLE);
            tv.setVisibility(GONE);
            im.setImageBitmap(getCroppedBitmap(bitmap));
        } else if (!name.isEmpty()) {
            im.setVisibility(GONE);
            tv.setVisibility(VISIBLE);
            // Initials are the first character plus the character right after the first space,
            // when one follows it. For "anna marie" this gives "AM"; for "anna " it gives only
            // "A".
            String initials = name.substring(0, 1);
            if (name.contains(" ") && name.indexOf(" ") < name.length() - 1) {
                initials += name.substring(name.indexOf(" ")+1, name.indexOf(" ")+2);
            }
            tv.setText(initials.toUpperCase());
        }
    }

    /**
     * Loads the picture from a content URI. A null or empty URI falls back to initials, and then
     * to the placeholder when the name is empty. The name must be non-null in that case, because
     * isEmpty is called on it.
     */
    public void setImage(String uri, String name) {
        if (uri != null && !uri.isEmpty()) {
            im.setVisibility(VISIBLE);
            tv.setVisibility(GONE);
            try {
                im.setImageBitmap(getCroppedBitmap(MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), Uri.parse(uri))));
            } catch (IOException e) {
                im.setVisibility(VISIBLE);
                tv.setVisibility(GONE);
                im.setImageResource(R.drawable.ic_no_contact);
            }
        } else if (!name.isEmpty()) {
            im.setVisibility(GONE);
            tv.setVisibility(VISIBLE);
            String initials = name.substring(0, 1);
            if (name.contains(" ") && name.indexOf(" ") < name.length() - 1) {
                initials += name.substring(name.indexOf(" ")+1, name.indexOf(" ")+2);
            }
            tv.setText(initials.toUpperCase());
        } else {
            im.setVisibility(VISIBLE);
            tv.setVisibility(GONE);
            im.setImageResource(R.drawable.ic_no_contact);
        }
    }

    /**
     * Masks the bitmap to a circle. An opaque circle is drawn first, then SRC_IN keeps source
     * pixels only where that circle exists and leaves the rest transparent.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // The radius uses only the width. A 200x300 bitmap gets a radius-100 circle centred at
        // (100,150), which cuts off its top and bottom.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
