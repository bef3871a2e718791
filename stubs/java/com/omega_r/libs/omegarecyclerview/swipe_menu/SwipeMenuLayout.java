// Stand-in for com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeMenuLayout (the OmegaRecyclerView
// library is not served by a registry): a row that a horizontal drag slides to reveal its right menu.
package com.omega_r.libs.omegarecyclerview.swipe_menu;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

/**
 * Holds the content view and a right menu laid out just past the right edge. Dragging left slides
 * both by the drag (scrollX, from 0 to the menu width); on release the menu opens when it shows at
 * least half its width, else it closes. Dragging right closes it. The listener hears endMenuOpened
 * when the offset reaches the menu width and endMenuClosed when it comes back to 0. The "smooth"
 * moves end after the current frame.
 */
public class SwipeMenuLayout extends FrameLayout {
    private static final float AUTO_OPEN_PERCENT = 0.5f;

    private final int mScaledTouchSlop;
    private View mContentView;
    private View mMenuView;
    private SwipeSwitchListener mSwipeSwitchListener;
    private boolean swipeEnable = true;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private int mDownOffset;
    private int mOffset;

    public SwipeMenuLayout(Context context) {
        super(context);
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        addView(view);
        mContentView = view;
    }

    public void setRightMenu(View view) {
        addView(view);
        mMenuView = view;
    }

    public void setSwipeListener(SwipeSwitchListener swipeSwitchListener) {
        mSwipeSwitchListener = swipeSwitchListener;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /** True while the menu shows its full width. */
    public boolean isMenuOpen() {
        return mMenuView != null && mOffset > 0 && mOffset >= mMenuView.getWidth();
    }

    /** As with the library's scroller, the move ends (and the listener hears it) after this frame. */
    public void smoothOpenMenu() {
        post(new Runnable() {
            @Override
            public void run() {
                // Unlike the library's scroller, this does not animate. The row jumps straight to
                // the full menu width in one step.
                if (mMenuView != null) setOffset(mMenuView.getWidth());
            }
        });
    }

    public void smoothCloseMenu() {
        post(new Runnable() {
            @Override
            public void run() {
                setOffset(0);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        if (mContentView != null) {
            mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
        }
        if (mMenuView != null) {
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // Take the gesture from the content once it is a horizontal drag.
                return checkDragStart(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDragStart(ev)) {
                    setOffset(mDownOffset + (int) (mDownX - ev.getX()));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    ViewParent parent = getParent();
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(false);
                    if (mMenuView != null && mOffset >= mMenuView.getWidth() * AUTO_OPEN_PERCENT) {
                        smoothOpenMenu();
                    } else {
                        smoothCloseMenu();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mOffset != 0) smoothCloseMenu();
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownOffset = mOffset;
        mDragging = false;
    }

    /** Whether the gesture is (now) a horizontal drag that moves the menu. */
    private boolean checkDragStart(MotionEvent ev) {
        if (mDragging) return true;
        if (!swipeEnable || mMenuView == null) return false;
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dx > mScaledTouchSlop && dx > dy) {
            mDragging = true;
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }

    /** Slides the row to show offset pixels of the menu (clamped to [0, menu width]). */
    private void setOffset(int offset) {
        int max = mMenuView == null ? 0 : mMenuView.getWidth();
        offset = Math.max(0, Math.min(offset, max));
        if (offset == mOffset) return;
        mOffset = offset;
        scrollTo(offset, 0);
        if (mSwipeSwitchListener == null) return;
        if (offset == 0) {
            mSwipeSwitchListener.endMenuClosed(this);
        } else if (offset == max) {
            mSwipeSwitchListener.endMenuOpened(this);
        }
    }
}
