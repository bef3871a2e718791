/*
 * Builds one chat row. init creates a date header, an image line, a text line, their time and
 * error views and a retry label, and leaves subclasses to add and place the two lines.
 * setItemMessage shows or hides each part for one message and remembers its effect type.
 * startEffect uses that type to play a bounce, tada or pulse animation, blur the text, or pass the
 * effect to a ViewChildClick listener. Touches on the image and text report the child's id to that
 * listener without consuming the event; onChangeSwipe and onEnd are swipe hooks that subclasses
 * implement.
 */
package com.zalrarex.styleos12.free.custom.list;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.custom.DateLayout;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.MessageHelper;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.Share;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;
import com.joooonho.SelectableRoundedImageView;

import java.util.ArrayList;

public abstract class MessageView extends LinearLayout implements View.OnTouchListener,
        View.OnClickListener {
    Share share;


    /**
     * Created on the thread that builds the view; the subclasses post their swipe-back runnables
     * to it.
     */
    Handler handler;
    TextView tvTime, tvTimeIm, tvTry;
    ImageView imErrorTv, imErrorIm;
    DateLayout dateLayout;
    TextContent tvContent;
    SelectableRoundedImageView im;

    LinearLayout llIm, llTv;

    /**
     * Width in pixels of each time column; subclasses hide the time by translating it this far and
     * cap swipes at 2.5 times it.
     */
    int sizeTime;
    /**
     * Current swipe offset, one third of the drag, written by onChangeSwipe and stepped back by
     * the subclass runnables.
     */
    float swipeValue;
    /**
     * Preview flag: images are drawn square and the retry label stays hidden.
     */
    boolean isSample;

    /**
     * Effect type of the bound message, replayed when the retry label is clicked.
     */
    private int typeMode;


    public MessageView(Context context) {
        super(context);
        // Every constructor calls init, which subclasses override; it runs before the subclass's
        // own field initializers, so an override must not use subclass fields such as their
        // runnables.
        init();
    }

    public MessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"ResourceType", "ClickableViewAccessibility"})
    public void init() {
        share = new Share(getContext());

        typeMode = 0;
        isSample = false;

        Share share = new Share(getContext());
        setOrientation(VERTICAL);
        handler = new Handler();

        // Read here because subclass init sizes the time columns and their offsets from it.
        sizeTime = (int) getResources().getDimension(R.dimen.size_tv_time_message);
        setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.padding_bottom_message));

        //create date layout
        dateLayout = new DateLayout(getContext());
        addView(dateLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // create im tv
        llIm = new LinearLayout(getContext());
        llIm.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        llIm.setPadding(0, 0, 0, 5);
        //create im
        im = new SelectableRoundedImageView(getContext());
        // Ids 1, 2 and 3 mark the image, the text and the retry label; onTouch passes the first
        // two to onChildClick.
        im.setId(1);
        im.setOnTouchListener(this);
        im.setScaleType(ImageView.ScaleType.CENTER_CROP);
        im.setCornerRadiiDP(15, 15, 15, 15);
        im.setOval(false);

        //create im error
        imErrorIm = new ImageView(getContext());
        imErrorIm.setImageResource(R.drawable.ic_error);

        //create time
        tvTimeIm = new TextView(getContext());
        tvTimeIm.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvTimeIm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTimeIm.setGravity(Gravity.CENTER_HORIZONTAL);


        // create linear text
        llTv = new LinearLayout(getContext());
        llTv.setPadding(0, 0, 0, 5);
        //create tv content
        tvContent = new TextContent(getContext());
        tvContent.setId(2);
        // Text wraps at 5/9 of the screen width, the same width subclasses give the image; a 1080
        // px screen gives 600 px.
        tvContent.getTvContent().setMaxWidth(getResources().getDisplayMetrics().widthPixels * 5 / 9);
        tvContent.setOnTouchListener(this);
        tvContent.getTvContent().setTextSize(TypedValue.COMPLEX_UNIT_SP, share.getTextSize());


        //create im error
        imErrorTv = new ImageView(getContext());
        imErrorTv.setImageResource(R.drawable.ic_error);

        //create time
        tvTime = new TextView(getContext());
        tvTime.setTextColor(getResources().getColor(R.color.colorContentThread));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvTime.setGravity(Gravity.CENTER_HORIZONTAL);


        //create tv try
        tvTry = new TextView(getContext());
        tvTry.setId(3);
        tvTry.setOnClickListener(this);
        tvTry.setText(getResources().getString(R.string.tv_try));
        tvTry.setTextColor(getResources().getColor(R.color.color_edit));
        tvTry.setTypeface(tvTry.getTypeface(), Typeface.BOLD);
        tvTry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }

    /**
     * Binds a message to the row. dateHeaderIds holds the ids of messages that should show a date
     * header above them.
     */
    public void setItemMessage(ItemMessage itemMessage, ArrayList<Long> dateHeaderIds) {
        typeMode = itemMessage.realmGet$typeMode();

        // The text line shows only for a non-empty body, so an image-only message has no empty
        // bubble.
        if (itemMessage.realmGet$body() != null &&
                !itemMessage.realmGet$body().isEmpty()) {
            llTv.setVisibility(VISIBLE);
            tvContent.setText(itemMessage.realmGet$body(), itemMessage.realmGet$typeMode());
        } else {
            llTv.setVisibility(GONE);
        }

        // Any type other than SMS shows the image line: picture messages decode their bytes and
        // all others get the sound placeholder image.
        if (itemMessage.realmGet$typeMMS() == Constant.IS_SMS) {
            llIm.setVisibility(GONE);
        } else {
            llIm.setVisibility(VISIBLE);
            Bitmap bm;
            //load image
            if (itemMessage.realmGet$typeMMS() == Constant.IS_MMS_IMG) {
                bm = UntilSoundAndImage.byteToBitmap(itemMessage.realmGet$dataMMS());
            } else {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.im_sound);
            }


            // set size im
            int height = bm.getHeight();
            int width = bm.getWidth();
            int w = (int) getResources().getDimension(R.dimen.width_mms);
            // Width is fixed at width_mms and height keeps the bitmap's aspect ratio. A width of
            // 200 with a 400 x 300 bitmap gives a height of 150; sample rows get a 200 square
            // instead.
            LayoutParams layoutParams = (LayoutParams) im.getLayoutParams();
            layoutParams.width = w;
            if (!isSample) {
                layoutParams.height = w * height / width;
            } else {
                layoutParams.height = w;
            }
            im.setLayoutParams(layoutParams);
            im.setImageBitmap(bm);
        }


        //check error
        if (itemMessage.realmGet$type() == Constant.FAILED) {
            imErrorTv.setVisibility(VISIBLE);
            imErrorIm.setVisibility(VISIBLE);
        } else {
            imErrorTv.setVisibility(GONE);
            imErrorIm.setVisibility(GONE);
        }

        String time = OtherUntil.longToHour(itemMessage.realmGet$date());
        tvTime.setText(time);
        tvTimeIm.setText(time);

        // The retry label shows only for effect types other than 0 and 4 outside samples; clicking
        // it replays the effect through onClick.
        if (itemMessage.realmGet$typeMode() != 0 && !isSample
                && itemMessage.realmGet$typeMode() != 4) {
            tvTry.setVisibility(VISIBLE);
        } else {
            tvTry.setVisibility(GONE);
        }

        // Type 4 keeps the blur that TextContent.setText schedules; any other type drops a blur
        // left from an earlier bind of this view.
        if (itemMessage.realmGet$typeMode() != 4)
            tvContent.clearBlur();

        // The header shows when the message's kind id equals any id in the list; an empty list
        // hides it.
        boolean isShow = false;
        for (Long id : dateHeaderIds) {
            if (MessageHelper.kindId(itemMessage) == id) {
                isShow = true;
                break;
            }
        }
        if (isShow) {
            dateLayout.setDate(itemMessage.realmGet$date());
            dateLayout.setVisibility(VISIBLE);
        } else {
            dateLayout.setVisibility(GONE);
        }

    }


    public void setSample(boolean isSample) {
        this.isSample = isSample;
    }

    public abstract void onEnd();

    public abstract void onChangeSwipe(float dx);

    ViewChildClick viewChildClick;

    public void setViewChildClick(ViewChildClick viewChildClick) {
        this.viewChildClick = viewChildClick;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Called for every touch event on the image or text (down, move and up alike) with that
        // child's id.
        if (viewChildClick != null) {
            viewChildClick.onChildClick(v.getId());
        }
        if (v == tvContent) {
            tvContent.touchMe();
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

    public void startEffect(final int mode,int x,int y) {
        // Stops any running view animation so two effects don't overlap.
        clearAnimation();
        final int paddingTop =
                (int) getResources().getDimension(R.dimen.padding_start_anim_message);

        // Types 1 to 3 animate the whole row and 4 blurs the text. Any other value goes to
        // onClickEffect with the bound typeMode and the given point, which is -1, -1 when the call
        // comes from the retry label.
        switch (mode) {
            case 1:
                if (!isSample)
                    tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();

                YoYo.with(Techniques.BounceIn)
                        .duration(700)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                if (!isSample)
                                    tvTry.setVisibility(VISIBLE);
                            }
                        })
                        .playOn(MessageView.this);
                break;
            case 2:
                if (!isSample)
                    tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();
                // Adds padding on the start, top and end edges for the animation; the end callback
                // restores the padding that init set.
                setPadding(paddingTop, paddingTop, paddingTop,
                        (int) getResources().getDimension(R.dimen.padding_bottom_message));
                YoYo.with(Techniques.Tada)
                        .duration(1000)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                if (!isSample)
                                    tvTry.setVisibility(VISIBLE);
                                setPadding(0, 0, 0,
                                        (int) getResources().
                                                getDimension(R.dimen.padding_bottom_message));
                            }
                        })
                        .playOn(MessageView.this);
                break;
            case 3:
                if (!isSample)
                    tvTry.setVisibility(INVISIBLE);
                tvContent.clearBlur();
                setPadding(paddingTop, paddingTop, paddingTop,
                        (int) getResources().getDimension(R.dimen.padding_bottom_message));
                YoYo.with(Techniques.Pulse)
                        .duration(2000)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                if (!isSample)
                                    tvTry.setVisibility(VISIBLE);
                                setPadding(0, 0, 0,
                                        (int) getResources().
                                                getDimension(R.dimen.padding_bottom_message));
                            }
                        })
                        .playOn(MessageView.this);
                break;
            case 4:
                // The blur replaces the text in place, and a touch on the text reveals it again
                // through touchMe.
                tvContent.setBlur();
                break;
            default:
                if(viewChildClick!=null){
                    viewChildClick.onClickEffect(typeMode,x,y);
                }
                break;
        }
    }


    /**
     * onChildClick receives the id of the touched child; onClickEffect receives effects this view
     * does not draw itself, with a point.
     */
    public interface ViewChildClick {
        void onChildClick(int id);

        void onClickEffect(int numberImageEffect,int xEffect,int yEffect);
    }

    @Override
    public void onClick(View v) {
        // Only tvTry registers this listener, so a click means retry and replays the message's own
        // effect with no touch point.
        startEffect(typeMode,-1,-1);
    }

    /**
     * Replaces the text colour that the subclass set from settings during init.
     */
    public void setTextColor(int textColor) {
        tvContent.getTvContent().setTextColor(textColor);
    }

    public void setBubble(int res) {
        tvContent.setBackgroundResource(res);
    }
}
