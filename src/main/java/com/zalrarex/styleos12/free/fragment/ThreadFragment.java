/*
 * Shows the message threads stored in the activity's Realm, newest first, and drives search, swipe
 * actions, multi-select delete and mark-all-read over them. onCreate builds the query into arr,
 * and setRv hands arr to a fresh ThreadAdapter; searchResult swaps arr for a filtered query and
 * rebuilds the adapter the same way. The adapter reports taps and swipes back through the
 * ThreadCallBack methods, while tvEdit cycles the header through the EDIT, DONE and CANCEL looks
 * via setEdit, with isSwipeOpen deciding which one applies. Deletes and read marks are sent both
 * to the phone's SMS provider and to Realm through ThreadHelper. setNumberIntent opens a thread
 * requested from outside the list, or a new-message screen when no thread matches.
 */
package com.zalrarex.styleos12.free.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalrarex.styleos12.free.MainActivity;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.adapter.ThreadAdapter;
import com.zalrarex.styleos12.free.custom.EdtSearch;
import com.zalrarex.styleos12.free.dialog.DelDialog;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.item.ThreadHelper;
import com.zalrarex.styleos12.free.until.GetSMSInPhone;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.omega_r.libs.omegarecyclerview.OmegaRecyclerView;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Serves as the adapter's callback, the click listener for the header and bottom-bar views, and
 * the search box listener, so all three kinds of event arrive at this one object.
 */
public class ThreadFragment extends BaseFragment implements ThreadAdapter.ThreadCallBack, View.OnClickListener, EdtSearch.EDTSearch {

    private ImageView imNew, imSetting;
    private TextView tvEdit, tvDel, tvRead;
    private OmegaRecyclerView rv;
    private RelativeLayout rlBot;

    private ThreadAdapter threadAdapter;
    private Realm realm;
    /**
     * Threads currently shown; it stays null if onCreate found no Realm. Each time it is replaced,
     * setRv rebuilds the adapter over it, so positions the adapter reports index into this same
     * result set.
     */
    private RealmResults<ItemThreadMessage> arr;
    /**
     * Set only by swipeListen; while true, a tap on tvEdit closes the open swipe instead of
     * toggling choose mode.
     */
    private boolean isSwipeOpen;

    /**
     * Header states for setEdit: EDIT is the idle look, DONE is shown while a swipe is open, and
     * CANCEL is shown while choose mode is on.
     */
    private static final int EDIT = 0, DONE = 1, CANCEL = 2;

    public ThreadFragment() {
        // Required empty public constructor
    }


    /**
     * Runs the query before any view exists, so setRv in onViewCreated already has data. The host
     * must be a MainActivity, because getActivity is cast to it. findAll is synchronous, and the
     * RealmResults it returns stay live as Realm changes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            realm = mainActivity.getRealm();
        }

        if (realm != null) {
            arr = realm.where(ItemThreadMessage.class).sort("date", Sort.DESCENDING).findAll();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_thread, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rlThread = view.findViewById(R.id.rl_thread);
        vAnim = view.findViewById(R.id.view_anim);
        vAnim.setOnClickListener(this);

        tvEdit = view.findViewById(R.id.tv_edit);
        tvEdit.setOnClickListener(this);

        imNew = view.findViewById(R.id.im_new);
        imNew.setOnClickListener(this);

        imSetting = view.findViewById(R.id.im_setting);
        imSetting.setOnClickListener(this);

        rv = view.findViewById(R.id.rv_thread);
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv.setNestedScrollingEnabled(false);

        setRv();


        rlBot = view.findViewById(R.id.rl_bot);
        tvRead = view.findViewById(R.id.tv_read_all);
        tvDel = view.findViewById(R.id.tv_del);
        tvDel.setOnClickListener(this);
        tvRead.setOnClickListener(this);

        EdtSearch edtSearch = view.findViewById(R.id.edt_search);
        edtSearch.setEdtSearch(this);

        // The banner is built only if the network is up when the view is created; otherwise rl_ads
        // stays empty. The ad unit id is read from the string resource bn.
        if (getContext() != null && OtherUntil.isNetworkAvailable(getContext())) {
            RelativeLayout rlAds = view.findViewById(R.id.rl_ads);
            AdView mAdView = new AdView(getContext());
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getString(R.string.bn));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlAds.addView(mAdView, lp);
        }


    }

    /**
     * Detaches and drops any old adapter, then builds a new one over the current arr. Each call
     * therefore yields a new adapter, and any state the old one held is discarded with it.
     */
    private void setRv() {
        if (threadAdapter != null) {
            rv.setAdapter(null);
            threadAdapter = null;
        }
        threadAdapter = new ThreadAdapter(arr, true, ThreadFragment.this);
        rv.setAdapter(threadAdapter);
    }


    /**
     * In choose mode, a tap passes the row to setPosChoose and then recolours the bottom bar from
     * the chosen count. With one or more rows chosen, delete is active and read-all is greyed out;
     * with zero, it is the reverse. Outside choose mode, the tap opens the thread in MainActivity
     * and calls onExit.
     */
    @Override
    public void onItemClick(boolean isChoose, int pos) {
        if (isChoose) {
            threadAdapter.setPosChoose(pos);
            if (threadAdapter.getArrChoose().size() != 0) {
                tvDel.setTextColor(getResources().getColor(R.color.color_edit));
                tvRead.setTextColor(getResources().getColor(R.color.color_divider_thread));
                tvRead.setEnabled(false);
                tvDel.setEnabled(true);
            } else {
                tvDel.setTextColor(getResources().getColor(R.color.color_divider_thread));
                tvRead.setTextColor(getResources().getColor(R.color.color_edit));
                tvDel.setEnabled(false);
                tvRead.setEnabled(true);
            }
        } else {
            ((MainActivity) Objects.requireNonNull(getActivity())).showContentMessage(arr.get(pos));
            onExit();
        }
    }

    @Override
    public void onSwipeClick(final boolean isHideAndShow, final int pos) {
        // The work runs 200 ms later on the thread that created the Handler. pos is looked up in
        // arr only at that moment, not at the time of the swipe tap.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHideAndShow) {
                    ThreadHelper.hideAndShow(realm, arr.get(pos));
                } else {
                    // Deletion is offered only when checkDefaultApp passes; otherwise this swipe
                    // action does nothing.
                    if (getContext() != null && OtherUntil.checkDefaultApp(getContext())) {
                        new DelDialog(getContext(), R.style.AppTheme, new DelDialog.DialogResult() {
                            @Override
                            public void onOk() {
                                ItemThreadMessage item = arr.get(pos);
                                if (item != null) {
                                    final long idDel = item.realmGet$threadId();
                                    // The provider delete for the conversation runs on a new
                                    // thread, while the Realm delete below runs at once on this
                                    // one. Either can therefore finish first.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getContext().getContentResolver().delete(Uri.parse("content://mms-sms/conversations/" + idDel), null, null);
                                        }
                                    }).start();

                                }
                                ThreadHelper.delThread(realm, item);
                            }
                        }).show();
                    }
                }
            }
        }, 200);
    }

    /**
     * An open swipe shows the DONE header and a closed one restores EDIT; the flag is kept for the
     * tvEdit handler.
     */
    @Override
    public void swipeListen(boolean isOpen) {
        this.isSwipeOpen = isOpen;
        if (isOpen) {
            setEdit(DONE);
        } else {
            setEdit(EDIT);
        }
    }


    @Override
    public void searchResult(String content) {
        // An empty query restores the full date-sorted list. Both branches use findAllAsync, so
        // arr may still be empty when the adapter is rebuilt at once over it, and it fills once
        // Realm finishes loading.
        if (content.isEmpty()) {
            arr = realm.where(ItemThreadMessage.class).sort("date", Sort.DESCENDING).findAllAsync();
            setRv();
        } else {
            // A thread matches when its name, body or number contains the text, ignoring case; for
            // example "ann" matches the name "Joanne". Results stay newest first.
            arr = realm.where(ItemThreadMessage.class).contains("name", content, Case.INSENSITIVE).or().contains("body", content, Case.INSENSITIVE).or().contains("number", content, Case.INSENSITIVE).sort("date", Sort.DESCENDING).findAllAsync();
            setRv();
        }
    }

    /**
     * EDIT fades the new and setting icons back in and slides the bottom bar out. DONE fades the
     * icons out. CANCEL also fades the icons out, slides the bottom bar in and resets its buttons.
     */
    private void setEdit(int type) {
        switch (type) {
            case EDIT:
                tvEdit.setText(getResources().getString(R.string.edit));
                imNew.startAnimation(OtherUntil.anim(imNew, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in), false));
                imSetting.startAnimation(OtherUntil.anim(imSetting, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in), false));
                tvEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                // The exit slide plays only when the bar is showing, so closing a swipe, which
                // never brought the bar in, plays no exit.
                if (rlBot.getVisibility() == View.VISIBLE)
                    rlBot.startAnimation(OtherUntil.anim(rlBot, AnimationUtils.loadAnimation(getContext(), R.anim.exit_view_bottom), true));
                break;
            case DONE:
                tvEdit.setText(getResources().getString(R.string.done));
                tvEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                imNew.startAnimation(OtherUntil.anim(imNew, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out), true));
                imSetting.startAnimation(OtherUntil.anim(imSetting, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out), true));
                break;
            case CANCEL:
                tvEdit.setText(getResources().getString(R.string.cancel));
                tvEdit.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                imNew.startAnimation(OtherUntil.anim(imNew, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out), true));
                imSetting.startAnimation(OtherUntil.anim(imSetting, AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out), true));
                rlBot.startAnimation(OtherUntil.anim(rlBot, AnimationUtils.loadAnimation(getContext(), R.anim.enter_view_bottom), false));
                // Nothing is chosen yet, so read-all starts enabled and delete disabled, as onItemClick
                // colours them.
                tvDel.setTextColor(getResources().getColor(R.color.color_divider_thread));
                tvRead.setTextColor(getResources().getColor(R.color.color_edit));
                tvRead.setEnabled(true);
                tvDel.setEnabled(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_new:
                ((MainActivity) Objects.requireNonNull(getActivity())).showFragment(new NewFragment(), true, 2);
                break;
            case R.id.im_setting:
                ((MainActivity) Objects.requireNonNull(getActivity())).showFragment(new SettingFragment(), true, 3);
                break;
            case R.id.tv_edit:
                // The order of checks matters. An open swipe is closed first and the header is set
                // to DONE; otherwise the tap leaves choose mode if it is on, or enters it if it is
                // off.
                if (isSwipeOpen) {
                    threadAdapter.setCloseSwipe();
                    setEdit(DONE);
                } else if (threadAdapter.isChoose()) {
                    setEdit(EDIT);
                    threadAdapter.setChoose(false);
                } else {
                    setEdit(CANCEL);
                    threadAdapter.setChoose(true);
                }
                break;
            case R.id.tv_del:
                if (getContext() != null && OtherUntil.checkDefaultApp(getContext())) {
                    // The chosen ids are copied before the background thread starts, because
                    // delThread and setChoose(false) below run on this thread straight away and
                    // may change the adapter's list while the loop reads it.
                    final ArrayList<Long> arrDelThreadId = new ArrayList<>(threadAdapter.getArrChoose());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (long threadId : arrDelThreadId) {
                                getContext().getContentResolver().delete(Uri.parse("content://mms-sms/conversations/" + threadId), null, null);
                            }
                        }
                    }).start();
                    // Removes the chosen threads from Realm right away, without waiting for the
                    // provider deletes started above, then returns the header and the adapter to
                    // idle.
                    ThreadHelper.delThread(realm, arr, threadAdapter.getArrChoose());
                    setEdit(EDIT);
                    threadAdapter.setChoose(false);
                }
                break;
            case R.id.tv_read_all:
                if (getContext() != null && OtherUntil.checkDefaultApp(getContext())) {
                    // Walks every thread in arr, so after a search only the matching threads are
                    // marked. A thread whose read value is already 1 is skipped; each other one is
                    // marked first in the phone's store and then in Realm.
                    for (ItemThreadMessage thread : arr) {
                        if (thread.realmGet$read() != 1) {
                            GetSMSInPhone.readAllThreadMessage(getContext(), thread.realmGet$threadId());
                            ThreadHelper.readThread(realm, thread);

                        }
                    }
                    setEdit(EDIT);
                    threadAdapter.setChoose(false);
                }
                break;
        }
    }


    /**
     * After 200 ms, opens the first thread, newest first, whose number PhoneNumberUtils.compare
     * treats as the same, so formatting differences such as spaces or dashes do not prevent a
     * match. If nothing matches, it opens NewFragment with the number filled in.
     */
    public void setNumberIntent(final String number) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // All threads, not arr, which a search may have narrowed.
                for (ItemThreadMessage thread : realm.where(ItemThreadMessage.class).sort("date", Sort.DESCENDING).findAll()) {
                    if (PhoneNumberUtils.compare(number, thread.realmGet$number())) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).showContentMessage(thread);
                        onExit();
                        return;
                    }
                }
                NewFragment newFragment = new NewFragment();
                newFragment.setNumber(number);
                ((MainActivity) Objects.requireNonNull(getActivity())).showFragment(newFragment, true, 2);
            }
        }, 200);


    }

    /**
     * Matches threads on exact threadId. Unlike the number overload, it does nothing when no
     * thread matches.
     */
    public void setNumberIntent(final long threadId) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (ItemThreadMessage thread : realm.where(ItemThreadMessage.class).findAll()) {
                    if (threadId == thread.realmGet$threadId()) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).showContentMessage(thread);
                        onExit();
                        return;
                    }
                }
            }
        }, 200);


    }
}
