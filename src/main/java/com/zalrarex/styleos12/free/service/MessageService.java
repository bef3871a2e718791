/*
 * Shows an incoming message as a pop-up over other apps, and keeps a contacts observer and, on
 * newer Android versions, broadcast receivers registered while the service runs. onStartCommand
 * loads the thread and message by id from Realm, fills in the pop-up's name and text, and adds the
 * view to the WindowManager. The pop-up removes itself after 15 seconds, on a tap, or when the
 * user drags its scroll view near the top, which first opens SentActivity for the thread.
 * viewHasShow records whether the view is attached, so adding and removing are guarded against
 * repeats.
 */
package com.zalrarex.styleos12.free.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.SentActivity;
import com.zalrarex.styleos12.free.broadcast.MmsBroadcast;
import com.zalrarex.styleos12.free.broadcast.MyContentObserver;
import com.zalrarex.styleos12.free.broadcast.MySentReceiver;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.custom.ScrollViewExt;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.item.MessageHelper;
import com.zalrarex.styleos12.free.item.ThreadHelper;
import com.zalrarex.styleos12.free.until.Share;

import io.realm.Realm;

public class MessageService extends Service implements View.OnClickListener {
    /**
     * Not focusable and not touch-modal, so touches outside the pop-up reach the app underneath
     * while the pop-up stays on screen and keeps it awake.
     */
    private static final int POPUP_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    private View mView;
    private WindowManager manager;
    private WindowManager.LayoutParams params;
    private RelativeLayout rlPopup;
    private ScrollViewExt scrollView;
    private TextView tvName, tvContent;
    private Handler handler;
    /**
     * True only between manager.addView and manager.removeView, so the view is never added twice
     * or removed while detached.
     */
    private boolean viewHasShow;
    /**
     * Last scroll offset reported by the listener; update() reads it to decide whether to snap
     * back.
     */
    private int y;
    /**
     * Set by a touch on the scroll view and cleared once SentActivity is started, so one drag
     * opens the thread once.
     */
    private boolean flagStartSentActivity;
    /**
     * Thread of the last message passed to onStartCommand; each start overwrites it, so a drag
     * opens the latest thread.
     */
    private long threadId;
    private MyContentObserver contentObserver;
    private MmsBroadcast mmsBroadcast;
    private MySentReceiver mySentReceiver;

    @Override
    @SuppressLint("InflateParams")
    public void onCreate() {
        super.onCreate();
        contentObserver = new MyContentObserver(this);
        this.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
        // Receivers are registered only on Android O and later, and onDestroy unregisters them
        // under the same check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mmsBroadcast = new MmsBroadcast();
            mySentReceiver = new MySentReceiver();
            registerReceivers(mmsBroadcast, new String[]{Constant.MMS_RECEIVER});
            registerReceivers(mySentReceiver, new String[]{Constant.START_SMS, Constant.START_MMS,
                    "com.klinker.android.send_message.REFRESH", "com.klinker.android.messaging.MMS_SENT"});
        }

        handler = new Handler();

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            mView = inflater.inflate(R.layout.layout_popup, null);
            mView.setOnClickListener(this);
            manager = (WindowManager) getSystemService(WINDOW_SERVICE);
            params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // The overlay window type depends on API level: TYPE_APPLICATION_OVERLAY from O
            // onward, TYPE_SYSTEM_ERROR below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }

            params.flags = POPUP_FLAGS;
            params.gravity = Gravity.TOP;
            params.format = PixelFormat.TRANSLUCENT;
            // initView needs mView, so it runs only when inflation happened.
            initView();
        }
    }

    private void initView() {
        scrollView = mView.findViewById(R.id.scroll);
        // scrollToBottom posts its scroll, so the scroll happens after layout rather than on the
        // not-yet-measured view.
        scrollToBottom();
        scrollView.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
            @Override
            public void onScrollChanged(int y) {
                MessageService.this.y = y;
                // The pop-up grows as it is pulled toward the top: with h the height_view_scoll
                // dimension, y = h gives scale 1.0 and y = 0 gives 1 + 0.07 = 1.07.
                float scaleXY = 1 + ((1 - y / getResources().getDimension(R.dimen.height_view_scoll)) * 0.07f);
                rlPopup.setScaleY(scaleXY);
                rlPopup.setScaleX(scaleXY);

                // Below 100 px of scroll after a touch, the drag opens the conversation; the flag
                // is cleared at once so later scroll events in the same drag don't start the
                // activity again.
                if (y < 100 && flagStartSentActivity) {
                    Intent intent = new Intent(MessageService.this, SentActivity.class);
                    intent.putExtra(Constant.THREAD_ID, threadId);
                    // Needed because the activity is started from a service context, not from an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    flagStartSentActivity = false;
                    Animation animation = AnimationUtils.loadAnimation(MessageService.this, android.R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The view is detached only after the fade, so the fade-out is
                            // visible.
                            removeView();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rlPopup.startAnimation(animation);
                }
            }

            @Override
            public void update() {
                // When update() arrives with the offset still at or above 100, the pop-up is
                // scrolled back to the bottom.
                if (y >= 100) {
                    scrollToBottom();
                }
            }

            @Override
            public void touchDown() {
                if (!flagStartSentActivity) {
                    flagStartSentActivity = true;
                }
            }
        });

        rlPopup = mView.findViewById(R.id.rl_popup);
        ImageView imLayoutClose = mView.findViewById(R.id.imLayoutClose);
        imLayoutClose.setOnClickListener(this);
        tvName = mView.findViewById(R.id.tvLayoutName);
        tvContent = mView.findViewById(R.id.tvLayoutContent);
    }

    private void scrollToBottom() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    private void addView() {
        Share share = new Share(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M the overlay permission is checked first; without it the message is
            // not shown and nothing is reported.
            if (!Settings.canDrawOverlays(this)) {
                return;
            }
        }
        if (!viewHasShow) {
            // Nothing is shown while Share reports isActivityRun.
            if (!share.isActivityRun()) {
                scrollToBottom();
                manager.addView(mView, params);
                viewHasShow = true;
                // Auto-dismiss after 15000 ms; removeView cancels this callback when the pop-up
                // goes away earlier.
                handler.postDelayed(runnable, 15000);
            }
        }
    }

    private void removeView() {
        if (viewHasShow) {
            // Writes POPUP_FLAGS back into params so the next addView starts from the same window
            // settings.
            params.flags = POPUP_FLAGS;

            manager.removeView(mView);
            viewHasShow = false;
            handler.removeCallbacks(runnable);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            removeView();
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            long idSMS = intent.getLongExtra(Constant.KEY_SMS_ID, -1);
            threadId = intent.getLongExtra(Constant.THREAD_ID, -1);
            int typeMMS = intent.getIntExtra(Constant.KEY_TYPE_MMS, Constant.IS_SMS);
            // -1 is the default for both extras, so a start without a message id or thread id
            // shows nothing.
            if (idSMS != -1 && threadId != -1) {
                Realm realm = Realm.getDefaultInstance();
                ItemThreadMessage threadMessage = ThreadHelper.getThreadMessage(realm, threadId);
                ItemMessage message = MessageHelper.getMessage(realm, threadId, idSMS, typeMMS);
                if (message != null && threadMessage != null) {
                    // Threads marked hidden get no pop-up.
                    if (!threadMessage.realmGet$hide()) {
                        addMessage(threadMessage, message);
                    }
                }
                // addMessage reads the Realm objects before the instance is closed here, because
                // managed Realm objects can't be used after close.
                realm.close();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void addMessage(ItemThreadMessage threadMessage, ItemMessage message) {
        // An empty contact name falls back to the phone number.
        if (threadMessage.realmGet$name().isEmpty()) {
            tvName.setText(threadMessage.realmGet$number());
        } else {
            tvName.setText(threadMessage.realmGet$name());
        }
        if (message.realmGet$body() != null) {
            // Only IS_SMS and IS_FIRE_BASE messages show their body; other types get a fixed
            // placeholder text, and a null body clears the text.
            if (message.realmGet$typeMMS() == Constant.IS_SMS || message.realmGet$typeMMS() == Constant.IS_FIRE_BASE) {
                tvContent.setText(message.realmGet$body());
            } else {
                tvContent.setText("This is mms Messenger");
            }
        } else {
            tvContent.setText("");
        }
        addView();
    }

    private void registerReceivers(BroadcastReceiver receiver, String[] actions) {
        IntentFilter intentFilter = new IntentFilter();
        for (String action : actions) {
            intentFilter.addAction(action);
        }
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the pop-up if it is still shown, so the overlay window is not left on screen
        // after the service stops.
        removeView();
        getContentResolver().unregisterContentObserver(contentObserver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            unregisterReceiver(mmsBroadcast);
            unregisterReceiver(mySentReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the pop-up itself or on its close icon dismisses it at once.
        removeView();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
