/*
 * Confirmation dialog with a cancel and a confirm button that slides up from the bottom over a
 * fading background. The three constructors differ only in theme and in which texts replace the
 * layout's defaults, and onCreate applies whichever are set. Cancel or a tap on the background
 * just closes the dialog; confirm calls DialogResult.onOk once the exit animation ends. In every
 * case the dialog cancels itself 100 ms after that animation.
 */
package com.zalrarex.styleos12.free.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.OtherUntil;

import java.util.Objects;

public class DelDialog extends Dialog implements View.OnClickListener {

    private DialogResult dialogResult;
    private LinearLayout ll;
    private View vBg;
    private String textContent;
    private String textDel;
    /**
     * The caller picks the theme; textContent and textDel stay null, so the layout's own texts are
     * shown.
     */
    public DelDialog(@NonNull Context context, int themeResId,DialogResult dialogResult) {
        super(context,themeResId);
        // No title: it has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.dialogResult=dialogResult;
    }
    /**
     * Uses the app theme and the emoji-deletion message; the confirm label keeps its layout text.
     */
    public DelDialog(@NonNull Context context,DialogResult dialogResult) {
        super(context,R.style.AppTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.dialogResult=dialogResult;
        this.textContent=context.getResources().getString(R.string.content_del_emoji);
    }
    /**
     * Uses the watch-video message and replaces the confirm label with del, which onCreate also
     * makes bold.
     */
    public DelDialog(@NonNull Context context,String del,DialogResult dialogResult) {
        super(context,R.style.AppTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        this.dialogResult=dialogResult;
        this.textContent=context.getResources().getString(R.string.content_watch_video);
        this.textDel=del;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_del);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        TextView tvDel=findViewById(R.id.tv_del);
        tvDel.setOnClickListener(this);

        ll=findViewById(R.id.ll_del);
        vBg=findViewById(R.id.v_bg_dialog);
        vBg.setOnClickListener(this);

        ll.startAnimation(OtherUntil.anim(ll,AnimationUtils.loadAnimation(getContext(),R.anim.enter_view_bottom),false));
        vBg.startAnimation(OtherUntil.anim(vBg,AnimationUtils.loadAnimation(getContext(),R.anim.fake_in),false));

        // These null checks let the first constructor keep the texts defined in the layout.
        if(textContent!=null){
            ((TextView)findViewById(R.id.tv_content)).setText(textContent);
        }
        if(textDel!=null){
            tvDel.setText(textDel);
            // Typeface.create on the current typeface keeps its family and only adds bold.
            tvDel.setTypeface(Typeface.create(tvDel.getTypeface(),Typeface.BOLD));
        }
    }

    @Override
    public void onClick(final View v) {
        Animation anim=AnimationUtils.loadAnimation(getContext(),R.anim.exit_view_bottom);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll.setVisibility(View.GONE);
                // Only tv_del reports a confirmation; tv_cancel and the background fall through to
                // the delayed close.
                if(v.getId()==R.id.tv_del){
                    dialogResult.onOk();
                }
                // cancel() also fires any cancel listener, so closing after a confirmation looks
                // the same as closing after a cancel.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cancel();
                    }
                },100);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll.startAnimation(anim);
        vBg.startAnimation(OtherUntil.anim(vBg,AnimationUtils.loadAnimation(getContext(),R.anim.fake_out),true));
    }

    /**
     * Called on the UI thread after the exit animation when the user confirms.
     */
    public interface DialogResult{
        void onOk();
    }
}
