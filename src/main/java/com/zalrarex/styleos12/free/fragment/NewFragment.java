/*
 * Screen for writing a new message: the user picks recipients in an EdtContact field, sees any
 * earlier conversation with the typed number, and writes the message through a MediaTab. Contacts
 * load on a background thread started in onViewCreated. A message to the main-thread Handler then
 * builds the contact adapter, applies any filter text typed meanwhile, and fills in a number
 * preset through setNumber. EdtContact reports back through the EdtContactResult callbacks, which
 * filter contacts, load a thread's messages from Realm into rvMessage and pass the chosen numbers
 * to the MediaTab. Touch gestures on the message list reach onMove, onUp and onAction, which act
 * on the position and view id recorded by the message adapter's click callback.
 */
package com.zalrarex.styleos12.free.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrarex.styleos12.free.ContactActivity;
import com.zalrarex.styleos12.free.ImageActivity;
import com.zalrarex.styleos12.free.MainActivity;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.adapter.ContactAdapter;
import com.zalrarex.styleos12.free.adapter.MessageAdapter;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.custom.EdtContact;
import com.zalrarex.styleos12.free.custom.list.MyRecyclerView;
import com.zalrarex.styleos12.free.dialog.CopyDialog;
import com.zalrarex.styleos12.free.item.ItemContact;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.item.MessageHelper;
import com.zalrarex.styleos12.free.media_tab.MediaTab;
import com.zalrarex.styleos12.free.until.GetSMSInPhone;
import com.zalrarex.styleos12.free.until.OtherUntil;

import io.realm.Realm;
import io.realm.RealmResults;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class NewFragment extends Fragment implements View.OnClickListener, EdtContact.EdtContactResult, MyRecyclerView.RecyclerTouchCallBack {
    private RecyclerView rvContact;
    private MyRecyclerView rvMessage;
    private MessageAdapter messageAdapter;
    private Handler handler;
    /**
     * Filled once by the loader thread before it signals the handler; onItemContactClick indexes
     * this list directly with the position the adapter reports.
     */
    private ArrayList<ItemContact> arrContact;
    private Realm realm;
    /**
     * Messages of the thread last matched in onShowMessage; left unchanged when no thread matches
     * the new number.
     */
    private RealmResults<ItemMessage> arrMessage;
    private EdtContact edtContact;
    /**
     * Preset recipient from setNumber, read once when the contact list arrives.
     */
    private String number;
    private ContactAdapter contactAdapter;
    private String filterText;
    private MediaTab mediaTab;
    private Unregistrar unregistrar;
    /**
     * Queried on the first onShowMessage and reused on later calls.
     */
    private RealmResults<ItemThreadMessage> threadMessages;
    /**
     * pos and idView are written by the message adapter's click callback and read by onAction;
     * idView returns to 0 after every action or action end, so a gesture with no fresh click
     * matches no case.
     */
    private int pos;
    private int idView;
    private View vTitle, vContact;

    public NewFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Realm comes from the hosting MainActivity; this fragment does not open or close it.
        MainActivity mainActivity = ((MainActivity) getActivity());
        if (mainActivity != null) {
            realm = mainActivity.getRealm();
        }

        arrContact = new ArrayList<>();

        // A Handler built without a Looper binds to the calling thread's looper, here the main
        // thread, so the loader thread can hand UI work to it; only what == 1 is acted on.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    contactAdapter = new ContactAdapter(arrContact, new ContactAdapter.ContactResult() {
                        @Override
                        public void onItemContactClick(int pos) {
                            edtContact.setTextContact(arrContact.get(pos));
                        }
                    });
                    rvContact.setAdapter(contactAdapter);
                    // Applies text typed before the adapter existed, kept by textFilter.
                    if (filterText != null) contactAdapter.filter(filterText);

                    // PhoneNumberUtils.compare matches numbers that differ only in formatting. The
                    // first matching contact fills the field and returns; with no match the raw
                    // number is filled in. Either way focus moves to the message edit box.
                    if (number != null && !number.isEmpty()) {
                        for (ItemContact item : arrContact) {
                            if (PhoneNumberUtils.compare(item.getNumber(), number)) {
                                edtContact.setTextContact(item);
                                mediaTab.getEdt().requestFocus();
                                return true;
                            }
                        }
                        edtContact.setTextContact(number);
                        mediaTab.getEdt().requestFocus();
                    }
                }
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vTitle = view.findViewById(R.id.rl_title);
        vContact = view.findViewById(R.id.ll_contact);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        View imAddContact = view.findViewById(R.id.im_add_contact);
        imAddContact.setOnClickListener(this);

        rvMessage = view.findViewById(R.id.rv_message);
        // Starts hidden; it is handed to edtContact below together with the contact list.
        rvMessage.setVisibility(View.GONE);
        rvMessage.setRecyclerTouchCallBack(this);
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvContact = view.findViewById(R.id.rv_contact);
        rvContact.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is filled before the message is sent, so the handler always sees the
                // complete list.
                arrContact.addAll(OtherUntil.getAllContact(getContext()));
                handler.sendEmptyMessage(1);
            }
        }).start();

        edtContact = view.findViewById(R.id.edt_contact);
        edtContact.requestFocus();
        edtContact.setRv(rvMessage, rvContact, imAddContact);
        edtContact.setEdtContactResult(this);

        mediaTab = new MediaTab(this, view, new MediaTab.MediaTabResult() {
            @Override
            public void onSentClick() {
                // With a conversation showing, sending scrolls to its newest message; otherwise
                // the screen is left through back.
                if (rvMessage != null && arrMessage != null && rvMessage.getVisibility() == View.VISIBLE) {
                    rvMessage.scrollToPosition(arrMessage.size() - 1);
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.onBackPressed();
                    }
                }
            }

            @Override
            public void showEffect(boolean isHide) {
                // INVISIBLE hides the title and contact rows while keeping their space in the
                // layout.
                if (isHide) {
                    vContact.setVisibility(View.INVISIBLE);
                    vTitle.setVisibility(View.INVISIBLE);
                } else {
                    vContact.setVisibility(View.VISIBLE);
                    vTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        // Registered here, where the activity's views exist (a restored fragment is created before
        // them), and released in onDestroy through unregistrar. Both must stay paired, or the
        // listener outlives the fragment. requireNonNull throws if the fragment is not attached.
        unregistrar = KeyboardVisibilityEvent.registerEventListener(Objects.requireNonNull(getActivity()), new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // When the keyboard opens, the media tab switches to its edit tab and a visible
                // conversation scrolls to its last message.
                if (isOpen) {
                    mediaTab.tabEdt();
                    if (rvMessage != null && arrMessage != null && rvMessage.getVisibility() == View.VISIBLE)
                        rvMessage.scrollToPosition(arrMessage.size() - 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                Activity activity = getActivity();
                if (activity != null) {
                    OtherUntil.closeKeyboard(activity, edtContact);
                    activity.onBackPressed();
                }
                break;
            case R.id.im_add_contact:
                Intent intent = new Intent(getContext(), ContactActivity.class);
                // The chosen contact comes back in onActivityResult under TAKE_CONTACT as JSON.
                startActivityForResult(intent, Constant.TAKE_CONTACT);
                break;
        }
    }

    @Override
    public void textFilter(String str) {
        // contactAdapter exists only after the loader's message is handled. Text typed before then
        // is kept, and the handler filters by it once the adapter exists.
        filterText = str;
        if (contactAdapter != null) contactAdapter.filter(str);
    }

    @Override
    public void onShowMessage(final String number) {
        // The old adapter is detached first, so a number with no matching thread shows no messages
        // from the previous one.
        if (messageAdapter != null) {
            messageAdapter = null;
            rvMessage.setAdapter(null);
        }
        if (threadMessages == null)
            threadMessages = realm.where(ItemThreadMessage.class).findAll();

        // The first thread whose number matches wins; break ends the scan even when that thread
        // has no messages.
        for (ItemThreadMessage item : threadMessages) {
            if (PhoneNumberUtils.compare(item.realmGet$number(), number)) {
                arrMessage = MessageHelper.getAllMessageWithThreadId(realm, item.realmGet$threadId());
                if (arrMessage != null && arrMessage.size() > 0) {
                    // Combined height of the title and contact rows, passed to the adapter; for
                    // example 56 + 48 gives 104 pixels.
                    int h = vTitle.getHeight() + vContact.getHeight();
                    messageAdapter = new MessageAdapter(arrMessage, true, h, new MessageAdapter.MessageClickResult() {
                        @Override
                        public void onItemMessageClick(int pos, int idView) {
                            // Recorded for onAction, which runs when the gesture ends.
                            NewFragment.this.pos = pos;
                            NewFragment.this.idView = idView;
                        }

                        @Override
                        public void onEffectAction(int mode, int x, int y) {
                            mediaTab.getPageView().action(mode, x, y);
                        }
                    });
                    rvMessage.setAdapter(messageAdapter);
                    // The newest message sits at index size - 1, so 12 messages scroll to index
                    // 11.
                    rvMessage.scrollToPosition(arrMessage.size() - 1);
                }
                break;
            }
        }
    }

    @Override
    public void onDone(ArrayList<String> arrNum) {
        // Numbers chosen in the contact field become the MediaTab's recipients.
        mediaTab.setArrNum(arrNum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 2 carries the bitmap in the "data" extra; a missing result or extra shows an
            // error toast.
            if (requestCode == Constant.TAKE_PICTURE) {
                if (data != null && data.getExtras() != null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    mediaTab.setImageResult(bitmap);
                } else {
                    Toast.makeText(getContext(), "error", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == Constant.SELECT_IMAGE) {
                if (data != null) {
                    // Glide decodes the picked image uri asynchronously; onResourceReady hands the
                    // bitmap to the MediaTab once it is ready. A null result does nothing.
                    Glide.with(getContext()).load(data.getData()).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mediaTab.setImageResult(resource);
                        }
                    });
                }
            } else if (requestCode == Constant.TAKE_CONTACT && data != null) {
                String result = data.getStringExtra("data");
                if (!result.isEmpty()) {
                    // The TypeToken gives Gson the target type; an empty string leaves the contact
                    // field unchanged.
                    Type type = new TypeToken<ItemContact>() {
                    }.getType();
                    ItemContact item = new Gson().fromJson(result, type);
                    edtContact.setTextContact(item);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        unregistrar.unregister();
        super.onDestroy();
    }

    @Override
    public void onMove(float distance) {
        // Swipe distance reaches the adapter only while a conversation is shown.
        if (messageAdapter != null)
            messageAdapter.setSwipe(distance);
    }

    @Override
    public void onUp() {
        if (messageAdapter != null)
            messageAdapter.onEnd();
    }

    @Override
    public void onAction(boolean isTap, boolean isLongPress) {
        // pos is checked against the current list, which may have changed since the click; pos 5
        // with 3 messages does nothing.
        if (arrMessage != null && arrMessage.size() > pos) {
            ItemMessage item = arrMessage.get(pos);
            if (item != null) {
                switch (idView) {
                    // idView 1 opens the image viewer on a tap (isTap) and offers copy with the
                    // item's MMS type on long press (isLongPress). idView 2 only offers copy, with
                    // type 0.
                    case 1:
                        if (isTap) {
                            Intent intent = new Intent(getContext(), ImageActivity.class);
                            intent.putExtra("data", item.realmGet$id());
                            intent.putExtra("data1", item.realmGet$threadId());
                            startActivity(intent);
                        }
                        if (isLongPress) {
                            showDialogCopy(item.realmGet$typeMMS(), item);
                        }
                        break;
                    case 2:
                        if (isLongPress) {
                            showDialogCopy(Constant.IS_SMS, item);
                        }
                        break;
                }
            }
        }
        // Cleared whether or not an action ran.
        idView = 0;
    }

    @Override
    public void onActionEnd() {
        idView = 0;
    }


    private void showDialogCopy(int type, final ItemMessage item) {
        if (getContext() != null) {
            CopyDialog copyDialog = new CopyDialog(getContext(), R.style.AppTheme, type, item, new CopyDialog.CopyResult() {
                @Override
                public void delMessage(final ItemMessage item) {
                    // Android lets only the default SMS app change the system message store, so
                    // deletion from the phone and from Realm happens only then; otherwise the
                    // request is ignored.
                    if (OtherUntil.checkDefaultApp(getContext())) {
                        GetSMSInPhone.delContentMessage(getContext(), item.realmGet$id(), item.realmGet$typeMMS());
                        MessageHelper.delMessage(realm, item);
                    }
                }
            });
            copyDialog.show();
        }
    }

    /**
     * Takes effect only if set before the loader's message is handled, since the handler reads it
     * once.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 opens the recorder, 2 the camera, and any other granted code takes a
        // picture. A denied result does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                mediaTab.showDialogRecorder();
            } else if (requestCode == 2) {
                mediaTab.showCamera();
            } else {
                OtherUntil.takePic(this);
            }
        }
    }
}
