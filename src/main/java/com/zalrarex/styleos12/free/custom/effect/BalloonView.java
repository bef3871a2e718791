/*
 * Animates four balloon images that rise from below the screen and drift sideways, then stops once
 * all of them have left the top. init loads and places the balloons and starts a 10 ms Handler
 * loop. Each tick moves every live balloon, drops those that are fully off screen, and invalidates
 * so that draw paints the rest.
 */
package com.zalrarex.styleos12.free.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;

import java.util.Random;

public class BalloonView extends View {
    private Handler handler;
    private ItemBalloon[] balloons;

    /**
     * The runnable reschedules itself first. When no balloon remains, removeCallbacks cancels that
     * pending post, which ends the loop.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 10);
            boolean isFinish = true;
            // tinh toan toa do cua cac bong bong
            for (ItemBalloon b : balloons) {
                if (b.bitmap != null) {
                    b.y -= b.speedY;
                    b.x += b.speedX;
                    // A balloon counts as gone once its whole bitmap is above the top edge. For
                    // example, a balloon starting at y 1950 with speed 10 and height 150 needs 210
                    // ticks to reach -150.
                    if (b.y <= - b.bitmap.getHeight()) {
                        // neu bong bong da bay khoi man hinh phia tren
                        b.bitmap = null;
                    } else {
                        isFinish = false;
                    }
                }
            }
            if (isFinish) handler.removeCallbacks(runnable);
            invalidate();
        }
    };

    public BalloonView(Context context) {
        super(context);
        init();
    }

    public BalloonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BalloonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        handler = new Handler();
        int[] ids = {R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4};
        balloons = new ItemBalloon[ids.length];
        Random r = new Random();

        for (int i = 0; i < ids.length; i++) {
            // The target size, 100 to 249 px, is passed to getResizedBitmap.
            int wh = 100 + r.nextInt(150);
            Bitmap bitmap = UntilSoundAndImage.getResizedBitmap(BitmapFactory.decodeResource(getResources(), ids[i]), wh);
            // Vertical speed is 8 to 14 px per tick upward. Horizontal speed is 2 minus 0..3, so
            // -1 to 2 px per tick.
            balloons[i] = new ItemBalloon(bitmap,
                    // x la 1 gia tri ngau nhien trong do rong man hinh
                    // y la heigth man hinh + 1 gia tri ngau nhien trong 100 (de tao khoang cach giua cac quả bóng)
                    r.nextInt(getResources().getDisplayMetrics().widthPixels),
                    getResources().getDisplayMetrics().heightPixels + r.nextInt(100),
                    r.nextInt(7) + 8, 2 - r.nextInt(4));
        }

        handler.post(runnable);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (ItemBalloon b : balloons) {
            if (b.bitmap != null)
                canvas.drawBitmap(b.bitmap, b.x, b.y, null);
        }
    }

    /**
     * Mutable state for one balloon. A null bitmap marks it as finished, and both the tick and
     * draw then skip it.
     */
    class ItemBalloon {
        Bitmap bitmap;
        int x, y, speedY, speedX;

        ItemBalloon(Bitmap bm, int x, int y, int speedY, int speedX) {
            this.bitmap = bm;
            this.x = x;
            this.y = y;
            this.speedX = speedX;
            this.speedY = speedY;
        }
    }
}
