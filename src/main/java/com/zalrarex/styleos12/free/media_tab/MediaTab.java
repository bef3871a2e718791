/*
 * Runs the chat input bar: a text box, an attachment preview (ImageSend), a send button, and a
 * bottom area that switches between a gallery grid and a store strip with a pager of paint, emoji
 * and contact pages. The open area is tracked in status: 0 for none, 1 for images, 2 for store.
 * Each switch re-attaches the RecyclerView's layout manager and adapter. Sending copies the
 * recipients and runs on a background thread that sends one SMS or MMS per number through the
 * send_message Transaction, reporting back through a Handler. A long press on send opens
 * EffectClass, and a chosen effect id is appended to the text and sent.
 */
package com.zalrarex.styleos12.free.media_tab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.adapter.ImageAdapter;
import com.zalrarex.styleos12.free.adapter.StoreAdapter;
import com.zalrarex.styleos12.free.adapter.StorePagerAdapter;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.custom.ImageSend;
import com.zalrarex.styleos12.free.custom.effect.PageView;
import com.zalrarex.styleos12.free.dialog.DialogRecorder;
import com.zalrarex.styleos12.free.fragment.media.ContactFragment;
import com.zalrarex.styleos12.free.fragment.media.EmojiFragment;
import com.zalrarex.styleos12.free.fragment.media.PaintFragment;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemStore;
import com.zalrarex.styleos12.free.until.AsyncTaskReadGallery;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.Settings;
import com.zalrarex.styleos12.free.until.UntilSoundAndImage;
import com.klinker.android.send_message.ApnUtils;
import com.klinker.android.send_message.Transaction;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as the click listener for its own views and as the result target for the contact, paint
 * and emoji pages, which are handed this object when the pager adapter is first made.
 */
public class MediaTab implements View.OnClickListener, ImageSend.ImageSentCallback,
        ContactFragment.ContactResult, PaintFragment.PaintResult, View.OnLongClickListener, EmojiFragment.EmojiResult {
    private Context context;
    private ImageSend imageSend;
    private EditText edt;
    private ImageView imSent, imCamera, imMedia;
    private RecyclerView rv;
    private ViewPager vp;
    private Fragment fragment;

    /*status = 1 -> rv is show images, status = 2 -> rv is show store apps*/
    private int status;
    /**
     * Receives codes from the send thread: 1 clears the box and attachment, 3 reports missing
     * mobile data, and any other code (the thread uses 2) tells the host a message went out.
     */
    private Handler handler;
    private MediaTabResult mediaTabResult;
    private Settings settings;
    private ArrayList<String> arrNum, arrImage;
    /**
     * -1 means no conversation thread is set; sentMessage turns it into 0 before sending.
     */
    private long threadId = -1L;
    private ArrayList<ItemStore> arrStore;
    private StoreAdapter storeAdapter;
    private ImageAdapter imageAdapter;
    private EffectClass effectClass;

    @SuppressLint("ClickableViewAccessibility")
    public MediaTab(final Fragment fragment, View view, MediaTabResult mediaTabResult) {
        this.fragment = fragment;
        // The context is read once here; if the fragment is not attached it is null, and
        // setListImage and setListStore then fail at requireNonNull.
        this.context = fragment.getContext();
        this.mediaTabResult = mediaTabResult;
        // Starting at 0 means the first camera or store click always builds its list.
        this.status = 0;

        /*init view*/
        view.findViewById(R.id.ll_touch).setOnClickListener(this);

        imSent = view.findViewById(R.id.im_sent);
        imSent.setOnLongClickListener(this);

        imCamera = view.findViewById(R.id.im_camera);
        imMedia = view.findViewById(R.id.im_store);

        imageSend = view.findViewById(R.id.im_image_sent);
        imageSend.setImageSentCallback(this);

        edt = view.findViewById(R.id.edt_chat);
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty text box with no attachment shows the greyed send icon; imageSentCallback
                // applies the same rule when an attachment changes.
                if (s.toString().isEmpty() && imageSend.getBitmap() == null && imageSend.getBytes() == null)
                    imSent.setImageResource(R.drawable.ic_sent_void);
                else imSent.setImageResource(R.drawable.ic_sent);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imSent.setOnClickListener(this);
        imCamera.setOnClickListener(this);
        imMedia.setOnClickListener(this);
        rv = view.findViewById(R.id.rv_bottom);

        vp = view.findViewById(R.id.vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager keeps the store strip's highlight in step with the visible
                // page.
                changeArrStore(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        /*init settings*/
        initSettings();
        /*init handler*/
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Built with the callback-only constructor, so messages run on the looper of the
                // thread that constructed MediaTab, which lets the send thread reach views through
                // it.
                if (msg.what == 1) {
                    edt.setText("");
                    imageSend.onHide();
                } else if (msg.what == 3) {
                    Toast.makeText(context, "Not connection mobile data", Toast.LENGTH_SHORT).show();
                } else {
                    MediaTab.this.mediaTabResult.onSentClick();
                }
                return true;
            }
        });

        /*init effect*/
        effectClass = new EffectClass(this.fragment, view, new EffectClass.EffectResult() {
            @Override
            public void effectResult(String effectId) {
                // A picked effect sends the current text with the id appended, then closes the
                // effect view in the host and hides the panel.
                sentMessage(effectId);
                MediaTab.this.mediaTabResult.showEffect(false);
                effectClass.hideView();
            }

            @Override
            public void closeEffect() {
                // Closing without a pick only tells the host; EffectClass has already hidden its
                // panel.
                MediaTab.this.mediaTabResult.showEffect(false);
            }
        });
    }

    /**
     * An empty stored MMSC triggers default APN setup, and the settings are read again once that
     * finishes.
     */
    private void initSettings() {
        settings = Settings.get(context);
        if (TextUtils.isEmpty(settings.getMmsc())) initApns();
    }

    private void initApns() {
        ApnUtils.initDefaultApns(context, new ApnUtils.OnApnFinishedListener() {
            @Override
            public void onFinished() {
                // Reads the settings again, passing true, after the default APNs are in place;
                // MMSC, proxy and port read from them are used only for sends below Lollipop.
                settings = Settings.get(context, true);
            }
        });
    }

    /**
     * handle item click from show all images in gallery item
     */
    private void setListImage() {
        if (vp.getVisibility() == View.VISIBLE) vp.setVisibility(View.GONE);
        imCamera.setColorFilter(Objects.requireNonNull(context).getResources().getColor(R.color.color_edit));
        imMedia.clearColorFilter();
        rv.setVisibility(View.VISIBLE);
        // The first two entries are null placeholders for the camera tile (0) and the gallery
        // picker tile (1), and gallery paths are appended after them. With 5 paths found the list
        // holds 7 items and index 2 is the first photo.
        if (arrImage == null) {
            arrImage = new ArrayList<>();
            arrImage.add(null);
            arrImage.add(null);
            // Loads asynchronously; the adapter built below shows the placeholders first and is
            // refreshed when the paths arrive.
            new AsyncTaskReadGallery(context, new AsyncTaskReadGallery.ReadGalleryComplete() {
                @Override
                public void loadComplete(ArrayList<String> stringArrayList) {
                    arrImage.addAll(stringArrayList);
                    imageAdapter.notifyDataSetChanged();
                }
            }).execute();
        } else rv.setAdapter(null);
        // On reuse the adapter was cleared just above, so setting it again here rebinds the grid;
        // the grid has two rows and scrolls horizontally.
        rv.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false));
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(arrImage, new ImageAdapter.ImageClick() {
                @Override
                public void onItemClick(int position) {
                    // Taps on 0 and 1 hit the placeholders; every other index is a file path that
                    // becomes the attachment.
                    if (position == 1) OtherUntil.getPic(fragment);
                    else if (position == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // When checkPer reports true, the camera permission is requested with
                            // code 3 and no photo is taken here; otherwise the camera opens
                            // directly.
                            boolean perCamera = OtherUntil.checkPer(context, Manifest.permission.CAMERA);
                            if (perCamera)
                                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 3);
                            else OtherUntil.takePic(fragment);
                        } else OtherUntil.takePic(fragment);
                    } else imageSend.setImage(arrImage.get(position));
                }
            });
        }
        rv.setAdapter(imageAdapter);
    }

    /**
     * handle item store click from Store item
     */
    private void setListStore() {
        imCamera.clearColorFilter();
        imMedia.setColorFilter(Objects.requireNonNull(context).getResources().getColor(R.color.color_edit));
        rv.setVisibility(View.VISIBLE);
        // Three fixed tiles in pager order, paint, emoji and contact, so strip position i selects
        // page i.
        if (arrStore == null) {
            arrStore = new ArrayList<>();
            arrStore.add(new ItemStore(R.drawable.ic_paint));
            arrStore.add(new ItemStore(R.drawable.ic_emoji));
            arrStore.add(new ItemStore(R.drawable.ic_contact_store));
        } else {
            // On reuse the previous highlight is cleared; -1 marks no tile.
            changeArrStore(-1);
            rv.setAdapter(null);
        }
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        if (storeAdapter == null) {
            storeAdapter = new StoreAdapter(arrStore, new StoreAdapter.StoreOnClick() {
                @Override
                public void onItemStoreClick(int position) {
                    changeArrStore(position);
                    if (vp.getVisibility() == View.GONE) {
                        // The pager adapter is made once, on the first tile tap, and given this
                        // object as the result target for all three pages.
                        if (vp.getAdapter() == null) {
                            StorePagerAdapter storePagerAdapter = new StorePagerAdapter(fragment.getChildFragmentManager());
                            vp.setAdapter(storePagerAdapter);
                            storePagerAdapter.setContactResult(MediaTab.this);
                            storePagerAdapter.setPaintResult(MediaTab.this);
                            storePagerAdapter.setEmojiResult(MediaTab.this);
                        }
                        vp.setVisibility(View.VISIBLE);
                    }
                    // When this changes the page, onPageSelected fires and calls changeArrStore
                    // again with the same position.
                    vp.setCurrentItem(position);
                }
            });
        }
        rv.setAdapter(storeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_sent:
                // An empty box with no attachment turns send into a voice-record button; anything
                // else is sent with no effect.
                if (edt.getText().toString().isEmpty() && imageSend.getBitmap() == null && imageSend.getBytes() == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // When both storage checks report true, the permissions are requested with
                        // code 1 and the recorder does not open here.
                        if (OtherUntil.checkPer(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && OtherUntil.checkPer(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        } else showDialogRecorder();
                    } else showDialogRecorder();
                } else {
                    sentMessage("");
                }
                break;
            case R.id.im_camera:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Same storage check as the send button but with request code 2; otherwise
                    // showCamera runs.
                    if (OtherUntil.checkPer(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && OtherUntil.checkPer(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else showCamera();
                } else showCamera();
                break;
            case R.id.im_store:
                // Repeated taps while the store is open do nothing.
                if (status != 2) {
                    OtherUntil.closeKeyboard(context, edt);
                    status = 2;
                    setListStore();
                }
                break;
        }
    }

    public void showCamera() {
        // Status 1 keeps the grid from being rebuilt when it is already showing.
        if (status != 1) {
            OtherUntil.closeKeyboard(context, edt);
            status = 1;
            setListImage();
        }
    }

    public void showDialogRecorder() {
        // The recorded file path becomes the audio attachment through setSound.
        new DialogRecorder(context, R.style.Theme_Dialog, new DialogRecorder.RecorderResult() {
            @Override
            public void resultVoice(String filePath) {
                imageSend.setSound(filePath);
            }
        }).show();
    }

    private void sentMessage(final String effectId) {
        // With no recipients the user is warned and no thread is started.
        if (arrNum == null || arrNum.size() == 0) {
            Toast.makeText(context, "The phone number is blank or the format is incorrect", Toast.LENGTH_SHORT).show();
            return;
        }
        // The send loop keeps its own copy, so recipients changed meanwhile do not alter this send.
        final ArrayList<String> numbers = new ArrayList<>(arrNum);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    String text = edt.getText().toString();
                    // The effect id is appended straight to the end of the text; an empty id
                    // leaves the text unchanged.
                    if (!effectId.isEmpty()) text += effectId;
                    Bitmap bitmap = imageSend.getBitmap();
                    byte[] bytes = imageSend.getBytes();
                    // With no image and no audio the message goes as SMS. MMS needs mobile data,
                    // so without it only code 3 is posted and nothing is sent.
                    boolean isSms = bitmap == null && bytes == null;
                    if (!isSms && !OtherUntil.isMobileDataEnable(context)) {
                        if (handler != null) handler.sendEmptyMessage(3);
                        return;
                    }
                    // Code 1 clears the box and attachment on the handler's thread; text, bitmap
                    // and bytes were already read into locals, so every recipient still gets them.
                    if (handler != null) handler.sendEmptyMessage(1);
                    for (int i = 0; i < numbers.size(); i++) {
                        com.klinker.android.send_message.Message message = new com.klinker.android.send_message.Message();
                        message.setAddress(numbers.get(i));
                        // An image wins over audio, and empty text is left unset, so an attachment
                        // can go alone.
                        if (!text.isEmpty()) message.setText(text);
                        if (bitmap != null) message.setImage(bitmap);
                        else if (bytes != null) message.addAudio(bytes);
                        com.klinker.android.send_message.Settings sendSettings = new com.klinker.android.send_message.Settings();
                        // Only below Lollipop are MMSC, proxy and port supplied from the stored
                        // APN settings.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            sendSettings.setMmsc(settings.getMmsc());
                            sendSettings.setProxy(settings.getMmsProxy());
                            sendSettings.setPort(settings.getMmsPort());
                        }
                        sendSettings.setUseSystemSending(true);
                        Transaction sendTransaction = new Transaction(context, sendSettings);

                        // -1 is sent as 0, and the field keeps 0 for later sends.
                        if (threadId == -1L) threadId = 0;
                        sendTransaction.sendNewMessage(message, threadId);
                        // Broadcasts START_SMS or START_MMS once per recipient, matching the
                        // message kind.
                        if (isSms) {
                            context.sendBroadcast(new Intent(Constant.START_SMS));
                        } else context.sendBroadcast(new Intent(Constant.START_MMS));
                        try {
                            // After a 200 ms pause code 2 reaches the handler, so onSentClick runs
                            // once per recipient.
                            Thread.sleep(200);
                            if (handler != null) handler.sendEmptyMessage(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Recipients are spaced 5 s apart for SMS and 12 s for MMS, with no wait
                        // after the last one; three SMS recipients spend 3 × 0.2 + 2 × 5 = 10.6 s
                        // sleeping.
                        if (i < numbers.size() - 1) {
                            try {
                                if (isSms) Thread.sleep(5000);
                                else Thread.sleep(12000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Clears the first chosen tile found, then marks the given position. With -1 the adapter is
     * not notified, which setListStore covers by attaching the adapter again.
     */
    private void changeArrStore(int position) {
        for (int i = 0; i < arrStore.size(); i++) {
            if (arrStore.get(i).isChoose()) {
                arrStore.get(i).setChoose(false);
                break;
            }
        }
        if (position >= 0) {
            arrStore.get(position).setChoose(true);
            storeAdapter.notifyDataSetChanged();
        }
    }

    public void tabEdt() {
        // Returns the bar to status 0 by hiding the pager and the list and clearing both icon
        // tints; nothing happens if it is already there.
        if (status != 0) {
            status = 0;
            if (vp.getVisibility() == View.VISIBLE) vp.setVisibility(View.GONE);
            imCamera.clearColorFilter();
            imMedia.clearColorFilter();
            rv.setVisibility(View.GONE);
        }
    }

    public void setImageResult(Bitmap bitmap) {
        imageSend.setImage(bitmap);
    }

    @Override
    public void imageSentCallback(boolean visible) {
        // Send shows as active when an attachment is visible or the box has text.
        if (visible || !edt.getText().toString().isEmpty()) {
            imSent.setImageResource(R.drawable.ic_sent);
        } else {
            imSent.setImageResource(R.drawable.ic_sent_void);
        }
    }

    @Override
    public void contactResult(String contactNumber) {
        // The number is appended at the end of the text and the cursor is moved after it.
        edt.setText(edt.getText().toString() + contactNumber);
        edt.setSelection(edt.length());
    }

    @Override
    public void onPaintTouch() {
        // Sets the disallow-intercept flag on the pager and its parents, so the current touch
        // stream is not taken over as a swipe.
        vp.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onPaintImage(Bitmap bitmap) {
        // A null bitmap leaves the current attachment in place.
        if (bitmap != null) {
            imageSend.setImage(bitmap);
        }
    }

    @Override
    public void onEmojiImage(Bitmap bitmap) {
        // Same null guard as onPaintImage.
        if (bitmap != null) {
            imageSend.setImage(bitmap);
        }
    }

    public void setThreadId(long threadId) {
        // This value is passed to sendNewMessage, with -1 sent as 0.
        this.threadId = threadId;
    }

    public void setArrNum(ArrayList<String> arrNum) {
        // The list is reused and its contents replaced; a send under way works on its own copy.
        if (this.arrNum == null) this.arrNum = new ArrayList<>();
        else this.arrNum.clear();
        this.arrNum.addAll(arrNum);
    }

    public void setArrNum(String string) {
        // Replaces the recipients with a single number.
        if (this.arrNum == null) this.arrNum = new ArrayList<>();
        else this.arrNum.clear();
        arrNum.add(string);
    }

    /**
     * show the draft message text in the edit box
     *
     * @param message item message
     */
    public void setMessageDraft(ItemMessage message) {
        // A null body keeps whatever is already typed.
        if (message.realmGet$body() != null) edt.setText(message.realmGet$body());
    }

    public EditText getEdt() {
        return edt;
    }

    /**
     * onSentClick fires once per recipient sent. showEffect(true) comes from a long press with
     * content, and showEffect(false) comes when an effect is picked or the panel is closed.
     */
    public interface MediaTabResult {
        void onSentClick();

        void showEffect(boolean isShow);
    }

    /**
     * when show effect message
     *
     * @param v is view
     * @return boolean
     */
    @Override
    public boolean onLongClick(View v) {
        // The effect picker opens only when there is text or an attachment; true is returned in
        // every case, so no plain click follows the long press.
        if (!edt.getText().toString().isEmpty() || imageSend.getBitmap() != null || imageSend.getBytes() != null) {
            OtherUntil.closeKeyboard(context, edt);
            mediaTabResult.showEffect(true);
            final ItemMessage mess = new ItemMessage();
            if (!edt.getText().toString().isEmpty()) mess.realmSet$body(edt.getText().toString());
            // Builds a preview message from the current box: an image is stored as bytes with the
            // image type, otherwise audio bytes with the audio type. Nothing is sent from here.
            if (imageSend.getBitmap() != null) {
                mess.realmSet$typeMMS(Constant.IS_MMS_IMG);
                mess.realmSet$dataMMS(UntilSoundAndImage.bitmapToByte(imageSend.getBitmap()));
            } else if (imageSend.getBytes() != null) {
                mess.realmSet$typeMMS(Constant.IS_MMS_AUDIO);
                mess.realmSet$dataMMS(imageSend.getBytes());
            }
            effectClass.setMessage(mess);
        }
        return true;
    }

    public PageView getPageView() {
        // Exposes the page-effect view held by EffectClass.
        return effectClass.getPageEffect().getPageView();
    }
}
