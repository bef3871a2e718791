/*
 * Shows a heart image that grows from the screen centre while fading out, then stops and drops the
 * image. init starts a 10 ms Handler loop right away. Each tick widens the centred rect by 10 px,
 * lowers the paint alpha and invalidates, so onDraw scales the bitmap into that rect.
 */
package com.zalrarex.styleos12.free.custom.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.zalrarex.styleos12.free.R;

public class LoveView extends View {
    private Bitmap bitmap;
    private Rect rect;
    private Paint paint;
    private int size;
    private Handler handler;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 10);
            int w = getResources().getDisplayMetrics().widthPixels;
            int h = getResources().getDisplayMetrics().heightPixels;
            size += 10;
            // tinh toa do rect
            rect.set((w - size) / 2, (h - size) / 2, (size + w) / 2, (h + size) / 2);

            // Alpha falls linearly as size grows. With width 1080, size 60 gives 255 * 1020 / 1080
            // = 240, and alpha reaches 0 at full width.
            paint.setAlpha(255 * (w - size) / w);
            // khi kich thuoc > do rong man hinh thi dung hoat dong
            if (size >= w) {
                // Because the runnable posted itself first, removeCallbacks cancels the next tick.
                // After the bitmap is set to null, onDraw draws nothing.
                handler.removeCallbacks(this);
                // dung hoang dong dong thoi giai phong bo nho
                bitmap = null;
            }
            invalidate();
        }
    };

    public LoveView(Context context) {
        super(context);
        init();
    }

    public LoveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handler = new Handler();
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.im_heart);
        rect = new Rect();
        size = 50; // kich thuoc ban dau
        handler.post(runnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}
