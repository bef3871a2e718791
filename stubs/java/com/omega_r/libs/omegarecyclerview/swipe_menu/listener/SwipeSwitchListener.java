// Stand-in for com.omega_r.libs.omegarecyclerview.swipe_menu.listener.SwipeSwitchListener (the
// OmegaRecyclerView library is not served by a registry).
package com.omega_r.libs.omegarecyclerview.swipe_menu.listener;

import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeMenuLayout;

/**
 * Told when a swipe menu reaches fully open or fully closed: begin* for the left (begin) menu,
 * end* for the right (end) menu.
 */
public interface SwipeSwitchListener {

    /**
     * This stub never calls the begin* methods, since it has no left menu.
     */
    void beginMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void beginMenuOpened(SwipeMenuLayout swipeMenuLayout);

    void endMenuClosed(SwipeMenuLayout swipeMenuLayout);

    void endMenuOpened(SwipeMenuLayout swipeMenuLayout);
}
