/*
 * Classifies the list's raw touches as a tap, a long press or a horizontal swipe and reports them
 * to one RecyclerTouchCallBack, while every event still goes to RecyclerView. A down event records
 * the start point and starts a 100 ms timer. Move events count steps, fix the gesture direction
 * once, and forward the horizontal distance while swiping. Up and cancel events end the swipe and
 * reset the direction.
 */
package com.zalrarex.styleos12.free.custom.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {

    public MyRecyclerView(Context context) {
        super(context);
        init();
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private float xStart, yStart;
    /**
     * step counts move events since the last down, and count counts timer ticks.
     */
    private int step, count;
    /**
     * gestureMode is 0 when undecided, 1 when swiping horizontally, and 2 otherwise. It resets on
     * each up or cancel event.
     */
    private int gestureMode;
    private Handler handler;

    private void init() {
        handler = new Handler();
    }

    private RecyclerTouchCallBack recyclerTouchCallBack;

    public void setRecyclerTouchCallBack(RecyclerTouchCallBack recyclerTouchCallBack) {
        this.recyclerTouchCallBack = recyclerTouchCallBack;
        gestureMode = 0;
    }

    public interface RecyclerTouchCallBack {
        void onMove(float dx);

        void onUp();

        void onAction(boolean isTap, boolean isLongPress);

        void onActionEnd();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xStart = event.getX();
                yStart = event.getY();
                step = 0;
                count = 0;
                // post runs the first tick at once, so count reaches 6 about 500 ms after the
                // down.
                handler.post(runnable);
                break;
            case MotionEvent.ACTION_UP:
                if (recyclerTouchCallBack != null && gestureMode == 1) {
                    recyclerTouchCallBack.onUp();
                }
                gestureMode = 0;
                // A tap needs at most three moves and fewer than six ticks; after six ticks the
                // long press has already been reported.
                if (step <= 3) {
                    handler.removeCallbacks(runnable);
                    if (count < 6 && recyclerTouchCallBack != null) {
                        recyclerTouchCallBack.onAction(true, false);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                step++;
                // From the fourth move on, the timer stays stopped and onActionEnd is called on
                // each further move.
                if (step > 3) {
                    handler.removeCallbacks(runnable);
                    recyclerTouchCallBack.onActionEnd();
                }
                float dx = event.getX() - xStart;
                float dy = event.getY() - yStart;
                // A first move wider than it is tall selects swiping; any other selects scrolling.
                if (Math.abs(dx) > Math.abs(dy) && gestureMode == 0) {
                    gestureMode = 1;
                } else if (gestureMode != 1) {
                    gestureMode = 2;
                }
                if (recyclerTouchCallBack != null && gestureMode == 1) {
                    // dx is measured from the down point, not from the last move, so the callback
                    // gets the whole drag.
                    recyclerTouchCallBack.onMove(event.getX() - xStart);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken by a parent ends a swipe as a release does, but is no tap or
                // long press.
                handler.removeCallbacks(runnable);
                if (recyclerTouchCallBack != null && gestureMode == 1) {
                    recyclerTouchCallBack.onUp();
                }
                gestureMode = 0;
                break;
        }
        // The base class handles every event as usual, so list scrolling keeps working, and its
        // return value is passed on.
        return super.onTouchEvent(event);
    }

    // ticks every 100 ms; a long press is reported after 6 ticks with little movement
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before counting; removeCallbacks then drops that pending post once
            // the long press fires.
            handler.postDelayed(this, 100);
            count++;
            if (count >= 6 && step < 4) {
                handler.removeCallbacks(this);
                recyclerTouchCallBack.onAction(false, true);
            }
        }
    };


}
