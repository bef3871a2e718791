// Stand-in for com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeViewHolder (the OmegaRecyclerView
// library is not served by a registry): a row whose item view is a SwipeMenuLayout holding the
// content and a right menu.
package com.omega_r.libs.omegarecyclerview.swipe_menu;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.omega_r.libs.omegarecyclerview.OmegaRecyclerView;
import com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener;

/**
 * Inflates the content and the right menu into a SwipeMenuLayout (the item view); findViewById
 * searches both. Only a right menu is supported: swipeLeftMenuRes must be NO_ID.
 */
public class SwipeViewHolder extends OmegaRecyclerView.ViewHolder {

    public static final int NO_ID = 0;

    private final SwipeMenuLayout mSwipeMenuLayout;

    public SwipeViewHolder(ViewGroup parent, @LayoutRes int contentRes,
                           @LayoutRes int swipeLeftMenuRes, @LayoutRes int swipeRightMenuRes) {
        super(new SwipeMenuLayout(parent.getContext()));
        // The library inflates a left menu from this resource. This stub throws for any value but
        // NO_ID.
        if (swipeLeftMenuRes != NO_ID) {
            throw new IllegalArgumentException("A left swipe menu is not supported by this stand-in");
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        mSwipeMenuLayout = (SwipeMenuLayout) itemView;
        mSwipeMenuLayout.setClickable(true);
        mSwipeMenuLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mSwipeMenuLayout.setContentView(inflater.inflate(contentRes, parent, false));
        if (swipeRightMenuRes != NO_ID) {
            mSwipeMenuLayout.setRightMenu(inflater.inflate(swipeRightMenuRes, parent, false));
        }
    }

    public void setSwipeListener(@Nullable SwipeSwitchListener listener) {
        mSwipeMenuLayout.setSwipeListener(listener);
    }

    public void smoothCloseMenu() {
        mSwipeMenuLayout.smoothCloseMenu();
    }

    public void setSwipeEnable(boolean enable) {
        mSwipeMenuLayout.setSwipeEnable(enable);
    }
}
