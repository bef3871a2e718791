/*
 * Settings screen with switches for sound, vibration and the passcode lock, links to the text
 * size, ringtone, bubble and policy screens, a reset of stored preferences, and a coin balance
 * earned through rewarded videos. Every preference is read and written through one Share created
 * in onCreate and read again when the views are built. An interstitial ad loaded in onCreate is
 * shown by showAds on done, on reset and after the lock is enabled. Opening the bubble screen
 * spends one coin; with none left the user is offered a video, and the reward callback adds a coin
 * and refreshes the counter.
 */
package com.zalrarex.styleos12.free.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.download.dowloadcomple.DialogLoad;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zalrarex.styleos12.free.BubbleActivity;
import com.zalrarex.styleos12.free.LockActivity;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.RingtoneActivity;
import com.zalrarex.styleos12.free.TextSizeActivity;
import com.zalrarex.styleos12.free.dialog.DelDialog;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.Share;

public class SettingFragment extends Fragment implements View.OnClickListener, RewardedVideoAdListener {
    private ImageView imRingtone, imVibrate, imLock;
    private Share share;
    /**
     * Loaded once in onCreate; showAds skips it while it is not yet loaded.
     */
    private InterstitialAd mInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private TextView tvCoin;
    /**
     * Shown while a rewarded video loads and cancelled on load or on failure.
     */
    private DialogLoad dialogLoad;

    public SettingFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            share = new Share(getContext());
        }

        if (getContext() != null) {
            mInterstitialAd = new InterstitialAd(getContext());
            mInterstitialAd.setAdUnitId(getString(R.string.fu));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        dialogLoad = new DialogLoad(getContext(), "Loading...");

        // Registering as the listener routes load, failure and reward callbacks to this fragment
        // until onDestroy.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getContext());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A listener makes the root clickable, so taps on empty areas are consumed here instead of
        // reaching views behind the fragment.
        view.setOnClickListener(this);
        view.findViewById(R.id.tv_done).setOnClickListener(this);
        view.findViewById(R.id.ll_text_size).setOnClickListener(this);
        view.findViewById(R.id.ll_ringtone).setOnClickListener(this);
        view.findViewById(R.id.ll_reset).setOnClickListener(this);
        view.findViewById(R.id.ll_policy).setOnClickListener(this);
        view.findViewById(R.id.ll_bubble).setOnClickListener(this);
        view.findViewById(R.id.ll_coin).setOnClickListener(this);
        view.findViewById(R.id.ll_pro).setOnClickListener(this);

        imRingtone = view.findViewById(R.id.im_ringtone);
        imRingtone.setOnClickListener(this);
        imVibrate = view.findViewById(R.id.im_vibrate);
        imVibrate.setOnClickListener(this);
        imLock = view.findViewById(R.id.im_lock);
        imLock.setOnClickListener(this);

        // Each switch image reflects the stored value through OtherUntil.setImage.
        imRingtone.setImageResource(OtherUntil.setImage(share.getEnableSound()));
        imVibrate.setImageResource(OtherUntil.setImage(share.getEnableVibrate()));
        imLock.setImageResource(OtherUntil.setImage(share.isEnablePass()));

        tvCoin = view.findViewById(R.id.tv_num_coin);
        // The empty-string concatenation turns the count into text; setText with a bare int would
        // be read as a resource id.
        tvCoin.setText("" + share.getCoin());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_lock:
                // Turning the lock off clears the flag and password at once. Turning it on goes
                // through LockActivity with request 1, and the switch flips only when that returns
                // RESULT_OK.
                if (share.isEnablePass()) {
                    share.putEnablePass(false);
                    share.putPassword("");
                    imLock.setImageResource(R.drawable.switch_off);
                } else {
                    Intent intent = new Intent(getContext(), LockActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.ll_policy:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://policy.example/privacy"));
                startActivity(intent);
                break;
            case R.id.im_ringtone:
                // Flips the stored value, then redraws from what was stored.
                share.putEnableSound(!share.getEnableSound());
                imRingtone.setImageResource(OtherUntil.setImage(share.getEnableSound()));
                break;
            case R.id.im_vibrate:
                share.putEnableVibrate(!share.getEnableVibrate());
                imVibrate.setImageResource(OtherUntil.setImage(share.getEnableVibrate()));
                break;
            case R.id.ll_ringtone:
                startActivity(new Intent(getContext(), RingtoneActivity.class));
                break;
            case R.id.ll_bubble:
                // Each visit spends one coin, so 3 coins become 2 before BubbleActivity opens.
                // With none left, the dialog offers a video that can earn one.
                if (share.getCoin() > 0 || getContext() == null) {
                    share.putCoin(share.getCoin() - 1);
                    tvCoin.setText("" + share.getCoin());
                    Intent intent3 = new Intent(getContext(), BubbleActivity.class);
                    startActivity(intent3);
                } else {
                    DelDialog dialog = new DelDialog(getContext(), "Watch Video", new DelDialog.DialogResult() {
                        @Override
                        public void onOk() {
                            loadRewardedVideoAd();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.ll_text_size:
                startActivity(new Intent(getContext(), TextSizeActivity.class));
                break;
            case R.id.ll_reset:
                // Shows the interstitial, then restores defaults: sound and vibration on, lock
                // off, text size 15, the first bubble drawables, white text in the user's bubbles
                // and black in the other side's, and then leaves the screen.
                showAds();
                share.putEnableSound(true);
                share.putEnableVibrate(true);
                share.putEnablePass(false);
                share.putTextSize(15);
                share.putBubbleMe(R.drawable.bubble_me_1);
                share.putBubbleYou(R.drawable.bubble_you_1);
                share.putColorTextMe(Color.WHITE);
                share.putColorTextYou(Color.BLACK);
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
            case R.id.ll_pro:
                Uri uri = Uri.parse("market://details?id=com.zalrarex.styleos12.pro");
                Intent intent5 = new Intent(Intent.ACTION_VIEW, uri);
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app can open the store page, the exception is logged and nothing else
                // happens.
                try {
                    startActivity(intent5);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_done:
                showAds();
                if (getActivity() != null)
                    getActivity().onBackPressed();
                break;
            case R.id.ll_coin:
                // A watched video adds one coin through onRewarded.
                loadRewardedVideoAd();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 is the LockActivity started from the lock switch; a cancelled result
            // leaves the lock off.
            if (requestCode == 1) {
                showAds();
                share.putEnablePass(true);
                imLock.setImageResource(R.drawable.switch_on);
            }
        }
    }

    private void showAds() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    private void loadRewardedVideoAd() {
        // A video already loaded plays at once; otherwise the loading dialog shows and
        // onRewardedVideoAdLoaded plays it when it arrives.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            dialogLoad.show();
            mRewardedVideoAd.loadAd(getString(R.string.vi),
                    new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (dialogLoad.isShowing()) {
            dialogLoad.cancel();
        }
        // Plays as soon as loading finishes, so each load started here ends with the video shown.
        mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // One coin per reward; the counter is redrawn from the stored value.
        share.putCoin(share.getCoin() + 1);
        tvCoin.setText("" + share.getCoin());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        if (dialogLoad.isShowing()) {
            dialogLoad.cancel();
        }
        // A failed load closes the loading dialog and reports the error with a toast.
        Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onDestroy() {
        // The ads SDK keeps one rewarded video for the process; it lets go of this screen here.
        mRewardedVideoAd.setRewardedVideoAdListener(null);
        super.onDestroy();
    }
}
