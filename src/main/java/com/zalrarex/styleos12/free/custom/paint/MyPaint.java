/*
 * A finger-drawing view that keeps two parallel lists, one of paths and one of paints, and draws
 * each path with the paint at the same index. A touch down moves to the finger in the newest path,
 * and moves extend it with lines. A color or size change made after the first stroke is only
 * recorded as a pending flag. The next touch down then opens a new path and paint, so earlier
 * strokes keep their look. A listener is told of every touch down, and touch handling can be
 * switched off.
 */
package com.zalrarex.styleos12.free.custom.paint;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MyPaint extends View {

    /**
     * Index i of arrPath is always drawn with index i of arrPaint, so every add and clear changes
     * both lists together.
     */
    private ArrayList<Path> arrPath;
    private ArrayList<Paint> arrPaint;
    /**
     * Color and stroke width for the next paint created; init starts them at white and 9.
     */
    private int color;
    private float size;

    /**
     * These flags are raised only once a paint exists, and the next ACTION_DOWN clears them.
     */
    private boolean flagChangeColor;
    private boolean flagChangeSize;
    private boolean touchActive;
    /**
     * Set by a second finger going down; it stops lineTo until the next ACTION_DOWN resets it.
     */
    private boolean isMultiTouch;
    private MyPaintListener myPaintListener;

    /**
     * Last value given to setBackground, where 0 means the plain black background.
     */
    public int idImage;

    public MyPaint(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MyPaint(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyPaint(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        touchActive = true;
        arrPath = new ArrayList<>();
        arrPaint = new ArrayList<>();
        this.color = Color.WHITE;
        this.size = 9;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paths are drawn in the order they were added, so later strokes cover earlier ones.
        if (arrPaint.size() > 0) {
            for (int i = 0; i < arrPaint.size(); i++) {
                canvas.drawPath(arrPath.get(i), arrPaint.get(i));
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchActive) {
            float x = event.getX();
            float y = event.getY();

            // Masking removes the pointer index bits, so ACTION_POINTER_DOWN matches whichever
            // extra finger touches.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:

                    if (myPaintListener!=null) myPaintListener.startTouch(this);

                    // The first stroke builds its paint from the current color and size fields, so
                    // no flag is needed before it.
                    if (arrPaint.size() == 0) {
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    }

                    isMultiTouch = false;
                    // a pending color or size change starts a new path with its own paint
                    if (flagChangeSize && flagChangeColor) {
                        flagChangeColor = false;
                        flagChangeSize = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    } else if (flagChangeColor) {
                        flagChangeColor = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(color));
                    } else if (flagChangeSize) {
                        flagChangeSize = false;
                        arrPath.add(new Path());
                        arrPaint.add(paint(size));
                    }

                    // moveTo starts a new subpath inside the newest Path, so strokes with the same
                    // paint share one Path object.
                    arrPath.get(arrPath.size() - 1).moveTo(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // getX and getY with no index read the first pointer, so only that finger
                    // draws.
                    if (!isMultiTouch)
                        arrPath.get(arrPath.size() - 1).lineTo(x, y);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    isMultiTouch = true;
                    break;
            }
            // Redraws after every event, including ACTION_UP, which has no case of its own.
            invalidate();
        }
        // Returns true even while touch is inactive, so this view still consumes the events.
        return true;
    }

    public void setColor(int color) {
        // Setting the same color does nothing, and no new path is started.
        if (this.color != color) {
            this.color = color;
            if (arrPaint.size() != 0) flagChangeColor = true;
        }
    }

    public void setSize(float size) {
        if (this.size != size) {
            this.size = size;
            if (arrPaint.size() != 0) flagChangeSize = true;
        }
    }

    public void setBackground(int idImage) {
        this.idImage=idImage;
        if (idImage != 0) {
            setBackgroundResource(idImage);
        } else
            setBackgroundColor(Color.BLACK);
    }

    public void clearPaint() {
        arrPath.clear();
        arrPaint.clear();
        invalidate();
    }

    /**
     * Builds a round-capped stroke paint from the given color and the current size field.
     */
    private Paint paint(int color) {
        Paint paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(color);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public void setTouchActive(boolean touchActive) {
        this.touchActive = touchActive;
    }

    private Paint paint(float size) {
        Paint paint = new Paint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(color);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public void setMyPaintListener(MyPaintListener myPaintListener) {
        this.myPaintListener = myPaintListener;
    }

    public interface MyPaintListener {
        void startTouch(MyPaint myPaint);
    }
}
