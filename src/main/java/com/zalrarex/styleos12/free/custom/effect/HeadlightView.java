/*
 * Darkens the screen with a translucent overlay and cuts a clear circle around a given point.
 * After a pause the circle widens until the overlay is gone. action builds the overlay and circle
 * bitmaps and starts a 5 ms Handler loop. After the 300th tick, each tick grows the radius and
 * punches the larger circle out again; once the radius passes the screen width, the view hides
 * itself.
 */
package com.zalrarex.styleos12.free.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class HeadlightView extends View {
    private Handler handler;
    private Paint paint;
    /**
     * x and y are the centre of the clear circle; count is the number of ticks since action.
     */
    private int r, x, y, count; // r lai tinh toan tu rong man hinh
    private Bitmap bitmap, bmCircle;
    private Canvas canvas;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            count++;
            handler.postDelayed(this, 5);
            // The first 299 ticks keep the circle still. For example, a width of 1080 starts at r
            // 270 and grows 108 per step, passing 1080 after eight steps.
            if (count >= 300) {
                // di chuyen ban kinh ra xung quanh  r= r + width / 10

                r+=getResources().getDisplayMetrics().widthPixels / 10;
                if (r> getResources().getDisplayMetrics().widthPixels) {
                    setVisibility(GONE);
                    handler.removeCallbacks(this);
                } else {
                    setBmCircle();
                    changeBitmap();
                }
            }
        }
    };


    public HeadlightView(Context context) {
        super(context);
        init();
    }

    public HeadlightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeadlightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FFFFFF"));
        handler = new Handler();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * x, y la toa do (vi tri la man anh)
     */
    public void action(int x, int y) {
        // Must run before the loop can do anything, because the runnable uses the bitmaps and
        // canvas created here. Any pending ticks are removed before count resets, so only one loop
        // runs.
        this.x = x;
        this.y = y;
        if (bitmap != null) {
            bitmap = null;
            bmCircle = null;
            canvas = null;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        r = width / 4;
        bitmap = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmCircle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        setBmCircle();
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.parseColor("#ad000000")); // mau den
        changeBitmap();
        handler.removeCallbacks(runnable);
        count = 0;
        handler.post(runnable);
    }

    /**
     * DST_OUT erases the overlay wherever bmCircle is opaque, which leaves a transparent hole.
     * bmCircle is never cleared, so each earlier, smaller circle lies inside the new one.
     */
    private void changeBitmap() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bmCircle, 0, 0, paint);
        paint.setXfermode(null);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());
        invalidate();
    }

    private void setBmCircle() {
        Canvas c = new Canvas(bmCircle);
        c.drawCircle(x, y, r, paint);
    }
}
