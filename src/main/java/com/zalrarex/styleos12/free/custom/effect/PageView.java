/*
 * Container that plays one full-screen effect, chosen by an id, over its content. action clears
 * any earlier effect view, then adds and starts a new KonfettiView, HeadlightView, BalloonView or
 * LoveView. Touches record their position for the headlight effect unless sample mode is on, in
 * which case setXY supplies that position.
 */
package com.zalrarex.styleos12.free.custom.effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.until.OtherUntil;

import java.util.Random;

import nl.dionsegijn.konfetti.KonfettiView;

public class PageView extends RelativeLayout {

    private int x, y;
    private KonfettiView konfettiView;
    private boolean sample;

    public PageView(Context context) {
        super(context);
        init();
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

    /**
     * Adds a fresh KonfettiView that fills the container; the caller sets up its particles
     * afterwards.
     */
    private void addKonView() {
        if (konfettiView != null) {
            konfettiView = null;
        }
        konfettiView = new KonfettiView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(konfettiView, params);
    }


    public void action(int id, int x, int y) {
        // Any id outside 5 to 10 leaves the container empty.
        removeAllViews();
        // lay toa do cho hieu ung
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
        // Both coordinates fall in the middle half of the screen. With width 1080, locationX is
        // 270 plus 0..539, so 270 to 809.
        int locationX = w / 4 + new Random().nextInt(w / 4 * 2);
        int locationY = h / 4 + new Random().nextInt(h / 4 * 2);
        switch (id) {
            case 5:
                addKonView(); // konfettiView
                OtherUntil.hinhNon(konfettiView, locationX, locationY);
                break;
            case 6:
                HeadlightView headlightView = new HeadlightView(getContext());
                // An x of -1 means the stored point is used, taken from the last recorded touch or
                // from setXY.
                if (x != -1)
                    headlightView.action(x, y);
                else
                    headlightView.action(this.x, this.y);
                addView(headlightView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                OtherUntil.startAnim(getContext(), headlightView, R.anim.fake_in);
                break;
            case 7:
                BalloonView balloonView = new BalloonView(getContext());
                addView(balloonView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                break;
            case 8:
                addKonView(); // konfettiView
                OtherUntil.hoaRoi(konfettiView);
                break;
            case 9:
                LoveView loveView = new LoveView(getContext());
                addView(loveView, new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
                break;
            case 10:
                addKonView(); // konfettiView
                OtherUntil.phaoHoa(konfettiView, locationX, locationY);
                break;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While sample is true, touches no longer move the stored point, so only setXY can change
        // it. The event still goes to super.
        if (!sample) {
            x = (int) event.getX();
            y = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
