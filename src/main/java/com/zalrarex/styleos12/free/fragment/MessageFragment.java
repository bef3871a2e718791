/*
 * Shows one SMS/MMS thread from the Realm database as a scrolling list, with a compose area
 * handled by MediaTab and a top bar holding the contact name, avatar and an optional banner ad.
 * onViewCreated wires the views and delays building the list. createRv then binds the list to a
 * live RealmResults, so every change scrolls to the last row. List touches arrive through the
 * MyRecyclerView callbacks: onItemMessageClick records pos and idView, and onAction then opens the
 * image or the copy dialog. Text left in the compose field is saved as a draft in onDestroy and
 * restored by the next createRv for that thread.
 */
package com.zalrarex.styleos12.free.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalrarex.styleos12.free.ImageActivity;
import com.zalrarex.styleos12.free.MainActivity;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.adapter.MessageAdapter;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.custom.ImageName;
import com.zalrarex.styleos12.free.custom.list.MyRecyclerView;
import com.zalrarex.styleos12.free.dialog.CopyDialog;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.item.MessageHelper;
import com.zalrarex.styleos12.free.item.ThreadHelper;
import com.zalrarex.styleos12.free.media_tab.MediaTab;
import com.zalrarex.styleos12.free.until.GetSMSInPhone;
import com.zalrarex.styleos12.free.until.OtherUntil;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

/**
 * One message thread screen; threadMessage must be set through setThreadMessage before the
 * fragment is attached. Its thread id is kept in the arguments, so a copy the system recreates
 * finds the thread again in onCreate.
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener, MyRecyclerView.RecyclerTouchCallBack{

    /**
     * Created in onViewCreated; onDestroy, onClick and the result callbacks read it without a null
     * check, so they assume the view was created.
     */
    private MediaTab mediaTab;
    private MyRecyclerView rvMessage;

    /**
     * Shared with MainActivity and taken from it in onViewCreated; it is not opened or closed
     * here.
     */
    private Realm realm;
    private RelativeLayout rlTop;
    private ItemThreadMessage threadMessage;
    /**
     * Live query result for this thread, null until the delayed createRv has run, which is why the
     * scroll callbacks check it.
     */
    private RealmResults<ItemMessage> arr;
    private MessageAdapter messageAdapter;

    /**
     * pos and idView are written by the adapter's click callback and consumed by onAction; idView
     * 0 means no pending item action, since no switch case matches it.
     */
    private int pos;
    private int idView;
    private Unregistrar unregistrar;
    /**
     * Bound to the looper of the thread that constructs the fragment; it only carries the delayed
     * list build.
     */
    private final Handler handler = new Handler();

    @SuppressLint("ValidFragment")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only when setThreadMessage ran on this instance; a recreated fragment has only
        // its arguments, so the thread is reloaded by id from the activity's Realm.
        if(threadMessage == null) threadMessage = ThreadHelper.getThreadMessage(((MainActivity) Objects.requireNonNull(getActivity())).getRealm(),
                Objects.requireNonNull(getArguments()).getLong(Constant.THREAD_ID));

        Context context = getContext();
        // The thread id is narrowed to int to form the notification id, so thread 42 clears
        // notification 42.
        if(context != null) OtherUntil.removeNotification(context, (int)threadMessage.realmGet$threadId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message,container,false);
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rlThread = (RelativeLayout) view.findViewById(R.id.rl_thread);
        vAnim = view.findViewById(R.id.view_anim);
        vAnim.setOnClickListener(this);

        rlTop = (RelativeLayout)view.findViewById(R.id.rl_tab_message);
        OtherUntil.startAnim(getContext(), rlTop,R.anim.rl_message_show);
        view.findViewById(R.id.im_back).setOnClickListener(this);
        view.findViewById(R.id.im_info).setOnClickListener(this);
        TextView tvName = (TextView)view.findViewById(R.id.tv_name);

        // A thread whose name is null or empty shows its number instead.
        if(threadMessage.realmGet$name() == null || threadMessage.realmGet$name().isEmpty()){
            tvName.setText(threadMessage.realmGet$number());
        }else {
            tvName.setText(threadMessage.realmGet$name());
        }

        ImageName name = (ImageName)view.findViewById(R.id.im_name);
        name.setImage(threadMessage.realmGet$uriPhoto(), threadMessage.realmGet$name());

        //ads
        if(getContext() != null && OtherUntil.isNetworkAvailable(getContext())) {
            // The banner is only requested when a network is available; it is added inside rlTop,
            // centred below tv_name, so it shows and hides with the top bar.
            AdView mAdView = new AdView(getContext());
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getString(R.string.bn));
            final AdRequest request = new AdRequest.Builder().build();
            mAdView.loadAd(request);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, R.id.tv_name);
            rlTop.addView(mAdView, params);
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        // realm stays null if the activity is already gone; createRv and the dialog callbacks use
        // it later.
        if (mainActivity != null) realm = mainActivity.getRealm();
        rvMessage = (MyRecyclerView) view.findViewById(R.id.rv_message);
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        rvMessage.setRecyclerTouchCallBack(this);
        // The list is built after a 460 ms delay rather than at once, so rlTop has been laid out
        // and its height passed to the adapter is not zero; onDestroy cancels it if still pending.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                createRv();
                ThreadHelper.readThread(realm, threadMessage);
                GetSMSInPhone.readAllThreadMessage(getContext(), threadMessage.realmGet$threadId());
            }
        },460);

        mediaTab = new MediaTab(this, view, new MediaTab.MediaTabResult() {
            @Override
            public void onSentClick() {
                if(rvMessage != null && arr != null){
                    // After sending, jump to the last row; arr is still null if the delayed build
                    // has not run.
                    rvMessage.scrollToPosition(arr.size()-1);
                }
            }

            @Override
            public void showEffect(boolean isShow) {
                if(isShow){
                    // INVISIBLE rather than GONE keeps rlTop's space, so the layout below does not
                    // shift while the effect plays.
                    rlTop.setVisibility(View.INVISIBLE);
                }else {
                    rlTop.setVisibility(View.VISIBLE);
                }
            }
        });
        // The compose area is told which thread and number outgoing messages belong to.
        mediaTab.setThreadId(threadMessage.realmGet$threadId());
        mediaTab.setArrNum(threadMessage.realmGet$number());

        // Registered here, where the activity's views exist (a restored fragment is created
        // before them). The listener is kept until onDestroy, where the Unregistrar releases it;
        // it only reacts to the keyboard opening and then keeps the last message in view.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(Objects.requireNonNull(getActivity()), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    mediaTab.tabEdt();
                    if(rvMessage != null && arr != null){
                        rvMessage.scrollToPosition(arr.size()-1);
                    }
                } 
            }
        });
    }

    private void createRv(){
        // A draft saved by onDestroy is put back into the compose box and then deleted, so it is
        // neither listed as a message nor restored twice.
        ItemMessage message = MessageHelper.getMessageDraft(realm, threadMessage.realmGet$threadId());
        if(message != null){
            mediaTab.setMessageDraft(message);
            MessageHelper.delMessage(realm, message);
        }

        arr = MessageHelper.getAllMessageWithThreadId(realm, threadMessage.realmGet$threadId());
        messageAdapter = new MessageAdapter(arr, true, rlTop.getHeight(), new MessageAdapter.MessageClickResult() {
            @Override
            public void onItemMessageClick(int position, int id) {
                pos = position;
                idView = id;
            }

            @Override
            public void onEffectAction(int mode, int x, int y) {
                // Effect coordinates from a message row are forwarded to MediaTab's page view.
                mediaTab.getPageView().action(mode, x, y);
            }
        });
        rvMessage.setAdapter(messageAdapter);
        rvMessage.scrollToPosition(arr.size()-1);

        // Any insert, delete or change in this thread's results scrolls to the last row, so a new
        // message comes into view; onDestroy removes the listener.
        arr.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<ItemMessage>>() {
            @Override
            public void onChange(@NonNull RealmResults<ItemMessage> collection, @NonNull OrderedCollectionChangeSet changeSet) {
                rvMessage.scrollToPosition(arr.size()-1);
            }
        });
    }


    /**
     * type selects what the dialog offers: the message's MMS type for media rows, Constant.IS_SMS
     * for text rows.
     */
    private void showDialogCopy(int type,ItemMessage itemMessage){
        if(getContext() != null){
            CopyDialog dialog = new CopyDialog(getContext(),R.style.AppTheme, type, itemMessage, new CopyDialog.CopyResult() {
                @Override
                public void delMessage(ItemMessage message) {
                    // Deletion happens only when the app is the default SMS app; otherwise nothing
                    // is removed. The phone store entry goes first because its id and type are
                    // read from the Realm object, which cannot be read once deleted.
                    if(OtherUntil.checkDefaultApp(getContext())){
                        GetSMSInPhone.delContentMessage(getContext(),message.realmGet$id(),message.realmGet$typeMMS());
                        MessageHelper.delMessage(realm,message);
                    }
                }
            });
            dialog.show();
        }
    }

    public void setThreadMessage(ItemThreadMessage threadMessage) {
        this.threadMessage = threadMessage;
        Bundle bundle = new Bundle();
        // Only the id is stored, so threadMessage must be non-null here.
        bundle.putLong(Constant.THREAD_ID, threadMessage.realmGet$threadId());
        setArguments(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity mainActivity = (MainActivity) Objects.requireNonNull(getActivity());
        // onStop also runs when the whole app goes to the background, not only when this screen is
        // left, so both calls happen then too.
        mainActivity.onBack(1);
        OtherUntil.startAnim(getContext(), rlTop,R.anim.rl_message_hide);
    }

    @Override
    public void onDestroy() {
        // Only non-empty text is kept: typing "hi" and leaving stores one DRAFT message "hi" for
        // this thread, which createRv restores next time.
        String draft = mediaTab.getEdt().getText().toString();
        if(!draft.isEmpty()){
            ItemMessage message = new ItemMessage();
            message.realmSet$body(draft);
            message.realmSet$threadId(threadMessage.realmGet$threadId());
            message.realmSet$type(Constant.DRAFT);
            MessageHelper.putMessage(realm, message);
        }
        // The keyboard listener and Realm change listeners are dropped, and a list build still
        // pending is cancelled, before the fragment goes, so none runs on a destroyed view.
        handler.removeCallbacksAndMessages(null);
        // unregistrar is set in onViewCreated, so this assumes the view was created.
        unregistrar.unregister();
        if (arr != null) arr.removeAllChangeListeners();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            switch (view.getId()) {
                case R.id.im_back:
                    // The keyboard is closed before navigating so it does not stay open over the
                    // next screen.
                    OtherUntil.closeKeyboard(mainActivity, mediaTab.getEdt());
                    mainActivity.onBackPressed();
                    break;
                case R.id.im_info:
                    OtherUntil.closeKeyboard(mainActivity, mediaTab.getEdt());
                    InfoFragment infoFragment = new InfoFragment();
                    // The info screen receives the same thread object, and onExit runs after it is
                    // shown.
                    infoFragment.setThreadMessage(threadMessage);
                    mainActivity.showFragment(infoFragment, true, 1);
                    onExit();
                    break;
            }
        }
    }

    @Override
    public void onMove(float x) {
        // Horizontal swipe offsets go to the adapter, which exists only once createRv has run.
        messageAdapter.setSwipe(x);
    }

    @Override
    public void onUp() {
        messageAdapter.onEnd();
    }

    @Override
    public void onActionEnd() {
        // Clears the pending item so a later onAction without a fresh click does nothing.
        idView = 0;
    }

    /**
     * pos and idView come from the latest onItemMessageClick; idView 1 is a media message and 2 a
     * text message. isTap opens the image and isLongPress opens the copy dialog.
     */
    @Override
    public void onAction(boolean isTap, boolean isLongPress) {
        // pos can be stale if messages were removed after the click; the size check then drops the
        // action.
        if(arr != null && arr.size() > pos) {
            ItemMessage message = arr.get(pos);
            if(message != null) {
                switch (idView) {
                    case 1:
                        if (isTap) {
                            Intent intent = new Intent(getContext(), ImageActivity.class);
                            // ImageActivity gets the message id under "data" and the thread id
                            // under "data1".
                            intent.putExtra("data", message.realmGet$id());
                            intent.putExtra("data1", message.realmGet$threadId());
                            startActivity(intent);
                        }
                        if (isLongPress) showDialogCopy(message.realmGet$typeMMS(), message);
                        break;
                    case 2:
                        if (isLongPress) showDialogCopy(Constant.IS_SMS, message);
                        break;
                }
            }
        }
        // Reset after every call, so each click yields at most one action.
        idView = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.TAKE_PICTURE) {
                // A missing result or extra is shown as an error toast.
                if(intent != null && intent.getExtras() != null) {
                    Bitmap photo = (Bitmap) intent.getExtras().get("data");
                    mediaTab.setImageResult(photo);
                } else {
                    Toast.makeText(getContext(),"error",Toast.LENGTH_SHORT).show();
                }
            } else if(requestCode == Constant.SELECT_IMAGE && intent != null) {
                // Glide decodes the picked URI as a Bitmap asynchronously, and onResourceReady
                // hands it to MediaTab later.
                Glide.with(getContext()).load(intent.getData()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mediaTab.setImageResult(resource);
                    }
                });
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and a denied or empty result does nothing. Code
        // 1 opens the recorder, 2 the camera, and any other code takes a picture.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            if(requestCode ==1 ) {
                mediaTab.showDialogRecorder();
            }else if(requestCode == 2){
                mediaTab.showCamera();
            }else {
                OtherUntil.takePic(this);
            }
        }
    }
}
