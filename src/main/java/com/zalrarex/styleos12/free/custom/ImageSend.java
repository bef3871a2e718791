/*
 * Previews an attachment waiting to be sent: either a picture with rounded corners or a sound
 * placeholder icon, plus a close button in the top end corner. setImage and setSound fill the held
 * bitmap or byte array and make the view visible. onHide, which the close button also runs, clears
 * both and hides the view. Each of these reports visibility through ImageSentCallback without a
 * null check, so setImageSentCallback must be called before any of them.
 */
package com.zalrarex.styleos12.free.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;
import com.joooonho.SelectableRoundedImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageSend extends RelativeLayout implements View.OnClickListener {

    private SelectableRoundedImageView im;
    private Bitmap bitmap;
    private byte[] bytes;
    private ImageSentCallback imageSentCallback;

    public interface ImageSentCallback {
        void imageSentCallback(boolean visible);
    }


    public void setImageSentCallback(ImageSentCallback imageSentCallback) {
        this.imageSentCallback = imageSentCallback;
    }

    public ImageSend(Context context) {
        super(context);
        init();
    }

    public ImageSend(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageSend(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * Corners are rounded by 5 dp and centre-crop scaling fills the frame. The close icon takes
     * its size and padding from dimension resources and is anchored to the parent's end edge.
     */
    private void init() {
        im = new SelectableRoundedImageView(getContext());
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setCornerRadiiDP(5,5,5,5);
        im.setOval(false);
        addView(im, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ImageView imgClose = new ImageView(getContext());
        imgClose.setOnClickListener(ImageSend.this);
        int wh = (int) getResources().getDimension(R.dimen.size_im_close);
        LayoutParams params = new LayoutParams(wh, wh);
        params.addRule(ALIGN_PARENT_END);
        wh = (int) getResources().getDimension(R.dimen.padding_im_close);
        imgClose.setPadding(wh, wh, wh, wh);
        imgClose.setImageResource(R.drawable.ic_close);
        addView(imgClose, params);
    }

    /**
     * The decoded file goes through getResizedBitmap with 700 before it is copied, so the held
     * bitmap is the resized one, not the file's original.
     */
    public void setImage(String path) {
        createBitmap(UntilSoundAndImage.getResizedBitmap(BitmapFactory.decodeFile(path), 700));
        setVisibility(VISIBLE);
        im.setImageBitmap(this.bitmap);
        imageSentCallback.imageSentCallback(true);
    }

    public void setImage(Bitmap bitmap) {
        createBitmap(bitmap);
        setVisibility(VISIBLE);
        im.setImageBitmap(this.bitmap);
        imageSentCallback.imageSentCallback(true);
    }

    /**
     * Copies the new bitmap onto an opaque white ARGB_8888 canvas of the same size. Areas that
     * were transparent therefore come back white from getBitmap.
     */
    private void createBitmap(Bitmap bitmapNew) {

        if (bitmap != null) {
            bitmap = null;
        }
        // create a bitmap object
        bitmap = Bitmap.createBitmap(bitmapNew.getWidth(),
                bitmapNew.getHeight(), Bitmap.Config.ARGB_8888);

        // pass bitmap in constructor to draw into the created bitmap
        Canvas canvas = new Canvas(bitmap);

        // white background behind transparent areas
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        // set the required bitmap into canvas
        canvas.drawBitmap(bitmapNew, 0, 0, null);
    }

    /**
     * Reads the whole file into bytes and drops any held bitmap, so afterwards getBitmap returns
     * null while getBytes holds the sound. A null stream changes nothing, and an IOException only
     * shows a short toast.
     */
    public void setSound(String path) {
        try {
            InputStream iStream = getContext().getContentResolver().openInputStream(Uri.fromFile(new File(path)));
            if (iStream != null) {
                bytes = UntilSoundAndImage.readBytes(iStream);

                bitmap = null;

                setVisibility(VISIBLE);
                im.setImageResource(R.drawable.im_sound);
                imageSentCallback.imageSentCallback(true);

            }
        } catch (IOException e) {
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public void onClick(View v) {
        onHide();
    }

    /**
     * Setting resource id 0 clears the displayed drawable.
     */
    public void onHide() {
        im.setImageResource(0);
        bytes = null;
        bitmap = null;
        setVisibility(GONE);
        imageSentCallback.imageSentCallback(false);
    }
}
