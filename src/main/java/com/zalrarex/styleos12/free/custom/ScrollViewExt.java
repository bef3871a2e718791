/*
 * Scroll view that forwards its vertical scroll offset, and the start and end of each touch, to an
 * optional ScrollViewListener. With no listener set, it behaves as a plain ScrollView.
 */
package com.zalrarex.styleos12.free.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

    private ScrollViewListener scrollViewListener = null;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new top offset t is passed on; the horizontal and old offsets are dropped.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(t);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN and ACTION_UP reach the listener; moves and cancels do not. The event
        // is still handed to super, so scrolling works as usual.
        if (scrollViewListener != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollViewListener.touchDown();
                    break;
                case MotionEvent.ACTION_UP:

                    scrollViewListener.update();
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface ScrollViewListener {
        void onScrollChanged(int y);
        void touchDown();
        void update();
    }

}
