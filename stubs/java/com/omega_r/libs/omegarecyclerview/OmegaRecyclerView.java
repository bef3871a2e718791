// Stand-in for com.omega_r.libs.omegarecyclerview.OmegaRecyclerView (the OmegaRecyclerView library
// is not served by a registry): a plain RecyclerView, usable from layout XML.
package com.omega_r.libs.omegarecyclerview;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView; the swipe menus of its rows live in SwipeViewHolder.
 */
public class OmegaRecyclerView extends RecyclerView {

    /** Inflated from the layouts. */
    public OmegaRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A row holder that finds views inside its item view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        protected final <T extends View> T findViewById(@IdRes int id) {
            return (T) itemView.findViewById(id);
        }
    }
}
