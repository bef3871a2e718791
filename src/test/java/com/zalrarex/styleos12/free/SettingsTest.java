/*
 * Robolectric tests of the settings screen that MainActivity shows after its settings button is
 * tapped. Each test starts MainActivity, opens the SettingFragment and taps its rows. It then
 * checks two things: the values stored, read back through a Share instance, and what the app shows
 * or plays (switch icons, text sizes, bubble colors, sounds). Screens the app asks for are built
 * by hand with startNext or receiveResult. Incoming messages come through deliverSms. The setup
 * hook fakes the audio side, so every MediaPlayer the app creates is recorded and lasts five
 * seconds.
 */
package com.zalrarex.styleos12.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.fragment.BubbleFragment;
import com.zalrarex.styleos12.free.fragment.MessageFragment;
import com.zalrarex.styleos12.free.fragment.SettingFragment;
import com.zalrarex.styleos12.free.phone.PhoneData;
import com.zalrarex.styleos12.free.until.Share;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, run from the thread list's settings button, and the rules they rest on.
 */
public class SettingsTest extends PhoneTestBase {
    /**
     * The same number is used for the seeded history and for the delivered messages. deliverPdu
     * drops the leading '+' and packs the 11 digits that remain, padding the last byte with F.
     */
    private static final String NUMBER = "+15550002001";
    /** Every media player the app made (notification sounds and previews). */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Made on the application context before each test. Tests read back what the screens stored
     * through it, and some put values in before MainActivity starts.
     */
    private Share share;

    @Before
    public void setUpSound() {
        // The device's part: the ringer volume (the ringtone's stream) is up, and every sound
        // source plays for five seconds.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // MediaInfo(5000, 0) gives every source a 5000 ms length and no preparation delay. That is
        // why tests idle for 6000 ms to let a sound finish.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The listener adds each player as it is created, and the list is never pruned. Only
        // notificationSound clears it, so playing() must filter by state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        share = new Share(app);
    }

    /** The switches are stored; an incoming SMS sounds or vibrates as they say. */
    @Test
    public void soundAndVibrateSwitches() {
        // Delivered SMS only go through the app's storing and alerting path while it is the
        // default SMS app.
        beDefaultSmsApp();
        // Seeds an older message from NUMBER, so the thread list has a row before the first
        // delivery.
        PhoneData.addSms(app, NUMBER, "Hello there", System.currentTimeMillis() - 60_000, 1, 1);
        View setting = openSettings(startMain());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // The first tap turns sound off. The icon is checked by the resource id its drawable was
        // created from.
        setting.findViewById(R.id.im_ringtone).performClick();
        assertFalse(share.getEnableSound());
        assertEquals(R.drawable.switch_off, iconOf(setting.findViewById(R.id.im_ringtone)));
        // Sound is off and vibrate still on, so the message must vibrate for 500 ms and start no
        // player.
        receiveSms("Ping one");
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals(0, playing().size());
        // Advancing the clock 1000 ms lets the 500 ms vibration end, so the isVibrating check
        // below can only see a new one.
        idle(1000);

        // This tap turns sound back on; the vibrate tap then turns vibration off. The second
        // message should play one sound and not vibrate.
        setting.findViewById(R.id.im_ringtone).performClick();
        setting.findViewById(R.id.im_vibrate).performClick();
        assertTrue(share.getEnableSound());
        assertFalse(share.getEnableVibrate());
        assertEquals(R.drawable.switch_off, iconOf(setting.findViewById(R.id.im_vibrate)));
        receiveSms("Ping two");
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(1, playing().size());
    }

    /** The sound list previews a sound and stores the choice; a new message plays it. */
    @Test
    public void notificationSound() {
        beDefaultSmsApp();
        PhoneData.addSms(app, NUMBER, "Hello there", System.currentTimeMillis() - 60_000, 1, 1);
        ActivityController<MainActivity> main = startMain();
        // The sound row asks for RingtoneActivity, which Robolectric only records; startNext
        // builds it.
        openSettings(main).findViewById(R.id.ll_ringtone).performClick();
        RingtoneActivity ringtone = (RingtoneActivity) startNext(main.get());
        ListView list = ringtone.findViewById(R.id.lv_sound);
        // Three sounds are listed. Row 0 carries the choice mark before any change.
        assertEquals(3, list.getCount());
        assertEquals(View.VISIBLE, row(ringtone, 0).findViewById(R.id.imChooseSound).getVisibility());

        // Previewing row 1 plays R.raw.sound_1; picking row 2 later stores R.raw.sound_2.
        row(ringtone, 1).findViewById(R.id.imPlay).performClick();
        // Laid out again so the adapter rebinds the rows and the icons reflect the new playback
        // state.
        layout(ringtone.getWindow().getDecorView());
        assertEquals(R.drawable.ic_pause, iconOf(row(ringtone, 1).findViewById(R.id.imPlay)));
        assertEquals(R.drawable.ic_play, iconOf(row(ringtone, 0).findViewById(R.id.imPlay)));
        assertEquals(R.raw.sound_1, playing().get(0).getSourceResId());

        // performItemClick takes the row view, its position and its id; both are 2 here.
        list.performItemClick(row(ringtone, 2), 2, 2);
        layout(ringtone.getWindow().getDecorView());
        assertEquals(R.raw.sound_2, share.getSound());
        assertEquals(View.GONE, row(ringtone, 0).findViewById(R.id.imChooseSound).getVisibility());
        assertEquals(View.VISIBLE, row(ringtone, 2).findViewById(R.id.imChooseSound).getVisibility());
        // 6000 ms passes the 5000 ms preview length. Clearing players leaves only those created
        // for the incoming message.
        idle(6000);
        players.clear();

        receiveSms("Ping");
        assertEquals(1, playing().size());
        assertEquals(R.raw.sound_2, playing().get(0).getSourceResId());
    }

    /** The sound preview: one row at a time shows pause; the icons return to play when the sound ends. */
    @Test
    public void previewIconsFollowPlayback() {
        ActivityController<MainActivity> main = startMain();
        openSettings(main).findViewById(R.id.ll_ringtone).performClick();
        RingtoneActivity ringtone = (RingtoneActivity) startNext(main.get());
        row(ringtone, 0).findViewById(R.id.imPlay).performClick();
        // Row 2 is started while row 0 still plays. A single STARTED player afterwards shows the
        // first preview was stopped.
        row(ringtone, 2).findViewById(R.id.imPlay).performClick();
        layout(ringtone.getWindow().getDecorView());
        assertEquals(R.drawable.ic_play, iconOf(row(ringtone, 0).findViewById(R.id.imPlay)));
        assertEquals(R.drawable.ic_pause, iconOf(row(ringtone, 2).findViewById(R.id.imPlay)));
        // The earlier preview stops when another starts.
        assertEquals(1, playing().size());

        // Both previews are past their 5000 ms by now, so row 2 must show play again and no player
        // may be STARTED.
        idle(6000);
        layout(ringtone.getWindow().getDecorView());
        assertEquals(R.drawable.ic_play, iconOf(row(ringtone, 2).findViewById(R.id.imPlay)));
        assertEquals(0, playing().size());
    }

    /** The sound preview: a sound the phone can't play is skipped, and the list goes on working. */
    @Test
    public void previewOfASoundThatCannotPlayIsSkipped() {
        // Replaces the setup's provider so no source gets media info. The test treats that as a
        // sound the phone can't play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        ActivityController<MainActivity> main = startMain();
        openSettings(main).findViewById(R.id.ll_ringtone).performClick();
        RingtoneActivity ringtone = (RingtoneActivity) startNext(main.get());
        row(ringtone, 0).findViewById(R.id.imPlay).performClick();
        assertEquals(0, playing().size());
        ListView list = ringtone.findViewById(R.id.lv_sound);
        // Choosing still works after the failed preview: row 1 stores R.raw.sound_1.
        list.performItemClick(row(ringtone, 1), 1, 1);
        assertEquals(R.raw.sound_1, share.getSound());
    }

    /** The size set on the slider shows in the conversation's bubbles. */
    @Test
    public void textSize() {
        PhoneData.addSms(app, NUMBER, "Mine", System.currentTimeMillis() - 120_000, 2, 1);
        PhoneData.addSms(app, NUMBER, "Yours", System.currentTimeMillis() - 60_000, 1, 1);
        ActivityController<MainActivity> main = startMain();
        View setting = openSettings(main);
        setting.findViewById(R.id.ll_text_size).performClick();
        Activity sizeScreen = startNext(main.get());
        ((SeekBar) sizeScreen.findViewById(R.id.sb_text_size)).setProgress(12);
        assertEquals(22, share.getTextSize());
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, app.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) sizeScreen.findViewById(R.id.tv_sample)).getTextSize(), 0.01);
        // Back closes the size screen. Done and a 1000 ms idle then remove the settings fragment,
        // so the thread list can be tapped.
        sizeScreen.findViewById(R.id.tv_back).performClick();

        setting.findViewById(R.id.tv_done).performClick();
        idle(1000);
        View conversation = openThread(main);
        // Both the sent and the received bubble must use the same pixel size set on the slider.
        assertEquals(px, findText(conversation, "Mine").getTextSize(), 0.01);
        assertEquals(px, findText(conversation, "Yours").getTextSize(), 0.01);
    }

    /** Switching the lock on sets a passcode; the next start asks for it and opens on it. */
    @Test
    public void passcode() {
        ActivityController<MainActivity> main = startMain();
        View setting = openSettings(main);
        // Turning the lock on asks for LockActivity for a result. The result is handed back by
        // hand with receiveResult, as the system would.
        setting.findViewById(R.id.im_lock).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, request.intent).setup().get();
        ((TextView) lock.findViewById(R.id.edt_lock)).setText("2468");
        lock.findViewById(R.id.btn_ok_lock).performClick();
        // A code entered on first setup is accepted and finishes the lock screen; the code is
        // stored as typed.
        assertTrue(lock.isFinishing());
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(lock).getResultCode(), null);
        assertTrue(share.isEnablePass());
        assertEquals("2468", share.getPassword());
        assertEquals(R.drawable.switch_on, iconOf(setting.findViewById(R.id.im_lock)));

        // With the lock on, a fresh start asks for LockActivity at once, flagged with KEY_LOGIN.
        // The right code leaves MainActivity running.
        ActivityController<MainActivity> again = startMain();
        request = shadowOf(again.get()).getNextStartedActivityForResult();
        assertEquals(LockActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra(Constant.KEY_LOGIN, false));
        lock = Robolectric.buildActivity(LockActivity.class, request.intent).setup().get();
        ((TextView) lock.findViewById(R.id.edt_lock)).setText("2468");
        lock.findViewById(R.id.btn_ok_lock).performClick();
        assertTrue(lock.isFinishing());
        shadowOf(again.get()).receiveResult(request.intent, shadowOf(lock).getResultCode(), null);
        assertFalse(again.get().isFinishing());
    }

    /** The passcode rules: a wrong passcode keeps the app closed; switching the lock off clears it. */
    @Test
    public void wrongPasscodeKeepsAppClosedAndOffClearsIt() {
        // Stored before the start so MainActivity asks for the passcode as it opens.
        share.putEnablePass(true);
        share.putPassword("2468");
        ActivityController<MainActivity> main = startMain();
        ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
        ActivityController<LockActivity> lockController = Robolectric.buildActivity(LockActivity.class, request.intent).setup();
        LockActivity lock = lockController.get();
        ((TextView) lock.findViewById(R.id.edt_lock)).setText("1111");
        lock.findViewById(R.id.btn_ok_lock).performClick();
        assertFalse(lock.isFinishing());
        // A wrong code empties the field and shows lock_wrong while the lock screen stays open.
        assertEquals("", ((TextView) lock.findViewById(R.id.edt_lock)).getText().toString());
        assertEquals(app.getString(R.string.lock_wrong), ShadowToast.getTextOfLatestToast());
        // Backing out of the lock screen yields a result code that makes MainActivity finish.
        lock.onBackPressed();
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(lock).getResultCode(), null);
        assertTrue(main.get().isFinishing());

        main = startMain();
        // The lock is still on, so this start asks for it again; the request is taken off the
        // queue and left unanswered.
        shadowOf(main.get()).getNextStartedActivityForResult();
        View setting = openSettings(main);
        setting.findViewById(R.id.im_lock).performClick();
        assertFalse(share.isEnablePass());
        assertEquals("", share.getPassword());
        assertEquals(R.drawable.switch_off, iconOf(setting.findViewById(R.id.im_lock)));
        // A third start after switching off must ask for no lock screen at all.
        assertNull(shadowOf(startMain().get()).getNextStartedActivityForResult());
    }

    /** A coin (the test's own reward) opens the bubble store; the chosen style shows in the conversation. */
    @Test
    public void bubbleStore() {
        PhoneData.addSms(app, NUMBER, "Mine", System.currentTimeMillis() - 120_000, 2, 1);
        PhoneData.addSms(app, NUMBER, "Yours", System.currentTimeMillis() - 60_000, 1, 1);
        ActivityController<MainActivity> main = startMain();
        View setting = openSettings(main);
        MobileAds.getRewardedVideoAdInstance(app).rewardForTest("coin", 1);
        // The reward must raise the stored count and the shown count to 1.
        assertEquals(1, share.getCoin());
        assertEquals("1", ((TextView) setting.findViewById(R.id.tv_num_coin)).getText().toString());

        setting.findViewById(R.id.ll_bubble).performClick();
        // Opening the store spends the coin right away, before the store screen is built.
        assertEquals(0, share.getCoin());
        Activity store = startNext(main.get());
        assertTrue(store instanceof BubbleActivity);
        ViewPager pager = store.findViewById(R.id.vp_bubble);
        // The jump is made without smooth scrolling, then idle and layout attach the page's
        // fragment. ViewPager also keeps neighbouring pages, so the visible one is found by its
        // user-visible hint.
        pager.setCurrentItem(3, false);
        idle(500);
        layout(store.getWindow().getDecorView());
        for (Fragment f : ((BubbleActivity) store).getSupportFragmentManager().getFragments()) {
            if (f instanceof BubbleFragment && f.getUserVisibleHint()) f.getView().findViewById(R.id.tv_choose).performClick();
        }
        // Choosing a style closes the store.
        assertTrue(store.isFinishing());

        setting.findViewById(R.id.tv_done).performClick();
        idle(1000);
        View conversation = openThread(main);
        TextView mine = findText(conversation, "Mine"), yours = findText(conversation, "Yours");
        // Page 3 is expected to give black text on the sent bubble and white on the received one.
        assertEquals(Color.BLACK, mine.getCurrentTextColor());
        assertEquals(Color.WHITE, yours.getCurrentTextColor());
        // Backgrounds are compared by their GradientDrawable color, since the drawable instances
        // differ from freshly loaded ones.
        assertEquals(colorOf(app.getDrawable(R.drawable.bubble_me_4)), colorOf(((View) mine.getParent()).getBackground()));
        assertEquals(colorOf(app.getDrawable(R.drawable.bubble_you_4)), colorOf(((View) yours.getParent()).getBackground()));
    }

    /** The bubble store rule: without a coin the store offers a video, the ad grants nothing and the store stays shut. */
    @Test
    public void noCoinNoBubbleStore() {
        // With no coin, tapping the bubble row shows a dialog offering a video instead of opening
        // the store.
        ActivityController<MainActivity> main = startMain();
        View setting = openSettings(main);
        setting.findViewById(R.id.ll_bubble).performClick();
        idle(500);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(app.getString(R.string.content_watch_video),
                ((TextView) offer.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("Watch Video", ((TextView) offer.findViewById(R.id.tv_del)).getText().toString());
        // Taking the offer must end in the "Error" toast and grant nothing.
        offer.findViewById(R.id.tv_del).performClick();
        idle(2000);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // The coin row adds a second toast. The count of 2 covers the toasts shown in this test.
        setting.findViewById(R.id.ll_coin).performClick();
        idle(500);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, share.getCoin());
        assertEquals("0", ((TextView) setting.findViewById(R.id.tv_num_coin)).getText().toString());
        // No activity was started, so the store never opened.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    /** The policy and paid-edition links, reset to the defaults (which closes settings), Done. */
    @Test
    public void resetLinksAndDone() {
        // Non-default values are stored before the start, so reset has something to change back.
        share.putEnableSound(false);
        share.putEnableVibrate(false);
        share.putTextSize(25);
        share.putBubbleMe(R.drawable.bubble_me_3);
        share.putColorTextYou(Color.WHITE);
        ActivityController<MainActivity> main = startMain();
        View setting = openSettings(main);
        setting.findViewById(R.id.ll_policy).performClick();
        Intent policy = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the scheme of the policy link is checked.
        assertEquals("https", policy.getData().getScheme());
        setting.findViewById(R.id.ll_pro).performClick();
        Intent pro = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals(Uri.parse("market://details?id=com.zalrarex.styleos12.pro"), pro.getData());

        // Reset restores sound and vibrate on, size 15, bubble_me_1 and black received text, and
        // it closes settings too.
        setting.findViewById(R.id.ll_reset).performClick();
        idle(1000);
        assertTrue(share.getEnableSound());
        assertTrue(share.getEnableVibrate());
        assertEquals(15, share.getTextSize());
        assertEquals(R.drawable.bubble_me_1, share.getBubbleMe());
        assertEquals(Color.BLACK, share.getColorTextYou());
        assertFalse(settingsShown(main));

        openSettings(main).findViewById(R.id.tv_done).performClick();
        idle(1000);
        assertFalse(settingsShown(main));
    }

    /**
     * The 1000 ms idle lets the fragment transaction commit before the fragments are searched.
     * Having no SettingFragment fails the test.
     */
    private View openSettings(ActivityController<MainActivity> main) {
        main.get().findViewById(R.id.im_setting).performClick();
        idle(1000);
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return f.getView();
        }
        throw new AssertionError("no settings screen");
    }

    /**
     * True while any SettingFragment is still held by MainActivity's fragment manager.
     */
    private boolean settingsShown(ActivityController<MainActivity> main) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return true;
        }
        return false;
    }

    /** Taps the first thread of the list and returns the conversation's view. */
    private View openThread(ActivityController<MainActivity> main) {
        // Layout comes first so the RecyclerView has child rows to tap. After the click, idle and
        // layout again let the conversation bind its bubbles for findText.
        layout(main.get().getWindow().getDecorView());
        RecyclerView list = main.get().findViewById(R.id.rv_thread);
        list.getChildAt(0).findViewById(R.id.item_thread).performClick();
        idle(1000);
        layout(main.get().getWindow().getDecorView());
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return f.getView();
        }
        throw new AssertionError("no conversation");
    }

    /** Starts the activity the given one asked for, as the system would. */
    private Activity startNext(Activity from) {
        // Takes the next recorded start, which the caller expects to exist, and loads its class by
        // the component's name. Layout at the end makes list rows available to row().
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            layout(activity.getWindow().getDecorView());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * getChildAt matches the adapter position only while the list is unscrolled and all rows fit.
     * Three rows in a 1920-pixel-tall layout do.
     */
    private View row(Activity ringtone, int position) {
        return ((ListView) ringtone.findViewById(R.id.lv_sound)).getChildAt(position);
    }

    /**
     * Gives the resource id the drawable was loaded from, so it can be compared with R.drawable
     * ids.
     */
    private static int iconOf(View imageView) {
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    /**
     * Works only for GradientDrawable backgrounds; anything else throws ClassCastException. The
     * default color of its color state list is returned.
     */
    private static int colorOf(Drawable drawable) {
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    /** Players that are playing now. */
    private List<ShadowMediaPlayer> playing() {
        // Only players in STARTED count; paused, stopped and completed ones are left out.
        List<ShadowMediaPlayer> result = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            if (p.getState() == ShadowMediaPlayer.State.STARTED) result.add(p);
        }
        return result;
    }

    /** The system delivers an SMS to the default app. */
    private void receiveSms(String text) {
        deliverSms(NUMBER, text);
        // idle(0) skips the timed loop and runs only what is already due. The receiver thus reacts
        // without moving the clock, and a 500 ms vibration is still on when checked.
        idle(0);
    }
}
