/*
 * Gives fragments a shared pair of transitions: onExit animates the thread layout away and, 50 ms
 * later, fades the vAnim overlay in, while onEnter brings the layout back and fades the overlay
 * out. Both fields are package-private and must be assigned by a subclass before either method
 * runs, or the calls throw a NullPointerException.
 */
package com.zalrarex.styleos12.free.fragment;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.OtherUntil;

public class BaseFragment extends Fragment{
    RelativeLayout rlThread;
    View vAnim;
    public void onExit() {

        rlThread.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.exit_1));
        // The overlay appears 50 ms after the layout starts leaving, not at the same moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vAnim.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.view_anim_in));
                vAnim.setVisibility(View.VISIBLE);

            }
        },50);

    }
    public void onEnter(){
        rlThread.startAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.enter_1_popup));
        // The last argument, true, hides the overlay once the out-animation ends.
        vAnim.startAnimation(OtherUntil.anim(vAnim,AnimationUtils.loadAnimation(getContext(),R.anim.view_anim_out),true));

    }
}
