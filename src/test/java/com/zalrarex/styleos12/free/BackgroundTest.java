/*
 * Runs incoming SMS and MMS, send results, MessageService's popup and notification taps the way
 * the system delivers them, then checks Realm, the phone's SMS and MMS provider, the thread list,
 * notifications, MediaPlayer, vibrator, wake lock and overlay windows. setUpBackground makes the
 * app the default SMS app, allows overlays, turns the screen off and records each MediaPlayer
 * created. Most tests call start, then leaveApp, since the popup only shows with the app in the
 * background. startService requests are only queued by Robolectric, so runStartedServices hands
 * each queued intent to the one MessageService controller that start or runStartedService made.
 */
package com.zalrarex.styleos12.free;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.styleos12.free.broadcast.MmsDownloadReceiver;
import com.zalrarex.styleos12.free.broadcast.SmsSentReceiver;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.fragment.MessageFragment;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.phone.PhoneData;
import com.zalrarex.styleos12.free.service.MessageService;
import com.zalrarex.styleos12.free.until.Share;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Incoming SMS and MMS, the sending status, MessageService's popup and the
 * notification tap, each run as the system delivers it.
 */
public class BackgroundTest extends PhoneTestBase {
    static final String ANNA = "+15550002001", TOM = "+15550002002";

    private ActivityController<MainActivity> main;
    private ServiceController<MessageService> service;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUpBackground() {
        // As default SMS app, the app is the one that receives and stores deliverSms's messages.
        beDefaultSmsApp();
        // MessageService only adds its popup with overlay rights; the last test takes them away.
        ShadowSettings.setCanDrawOverlays(true);
        // Screen off, so an incoming message is expected to take a wake lock.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // A chosen sound plays through MediaPlayer; the players made are kept.
        new Share(app).putSound(R.raw.sound_1);
        // Every data source gets media info of 1000 ms, so MediaPlayer.create can prepare the raw
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** MainActivity as the launcher starts it, with the MessageService it starts. */
    private void start() {
        main = startMain();
        service = runStartedService();
    }

    /** The user leaves the app (home): the popup may show. */
    private void leaveApp() {
        // Pause and stop take MainActivity out of the front, as pressing home would.
        main.pause().stop();
    }

    /** The radio delivers an SMS from this number to the default SMS app. */
    private void receiveSms(String from, String text) {
        deliverSms(from, text);
        // Lets the SMS receiver run before the service requests it made are drained.
        idle(100);
        runStartedServices();
    }

    /** What startService asked of the (single) MessageService instance. */
    private void runStartedServices() {
        Intent intent;
        // Drains the queue, so several starts reach the same instance in order.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Flags 0 and start id 2.
            service.withIntent(intent).startCommand(0, 2);
        }
    }

    /** The popup windows MessageService added over other apps. */
    private List<View> popups() {
        List<View> found = new ArrayList<>();
        // getViews lists the views added through WindowManager; the popup is told apart by its
        // tvLayoutName.
        for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.findViewById(R.id.tvLayoutName) != null) found.add(v);
        }
        return found;
    }

    private String popupText(int id) {
        return ((TextView) popups().get(0).findViewById(id)).getText().toString();
    }

    private Notification notification(long threadId) {
        // The app keys each notification by its thread id, cast to int.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) threadId);
    }

    private List<ItemMessage> realmMessages(String body) {
        Realm realm = Realm.getDefaultInstance();
        // Matches by body, so a message stored twice shows up as two entries.
        List<ItemMessage> list = new ArrayList<>(realm.where(ItemMessage.class).equalTo("body", body).findAll());
        realm.close();
        return list;
    }

    private View firstRowView() {
        View root = main.get().getWindow().getDecorView();
        // The list is found and laid out again so its first row is bound;
        // findViewHolderForAdapterPosition returns null for a list that is not laid out.
        layout(root);
        RecyclerView rv = main.get().findViewById(R.id.rv_thread);
        layout(root);
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_thread);
    }

    private String firstRow(int id) {
        return ((TextView) firstRowView().findViewById(id)).getText().toString();
    }

    /** The conversation on top of MainActivity, or null. */
    private MessageFragment openConversation() {
        MessageFragment found = null;
        // The last MessageFragment listed wins.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) found = (MessageFragment) f;
        }
        return found;
    }

    /** The app comes back to the front with this intent (singleTask: onNewIntent). */
    private void bringBack(Intent intent) {
        // MainActivity is singleTask, so the intent arrives through onNewIntent rather than a new
        // activity.
        main.newIntent(intent);
        // Back to the front, then time for the thread to open.
        main.restart().resume();
        idle(1000);
        layout(main.get().getWindow().getDecorView());
    }

    private String openThreadName() {
        MessageFragment conversation = openConversation();
        assertNotNull(conversation);
        return ((TextView) conversation.getView().findViewById(R.id.tv_name)).getText().toString();
    }

    /** The system reports an SMS send result to the library's receiver, then the library works. */
    private void reportSmsSent(long id, int resultCode) {
        // The action and class are the ones SmsSentReceiver answers; message_uri names the SMS.
        Intent intent = new Intent(app.getPackageName() + ".SMS_SENT");
        intent.setClassName(app, SmsSentReceiver.class.getName());
        intent.putExtra("message_uri", "content://sms/" + id);
        // An ordered broadcast carries resultCode as the initial result the receiver reads.
        app.sendOrderedBroadcast(intent, null, null, null, resultCode, null, null);
        // Polls up to 200 times, 50 ms sleep plus 100 ms idle each, while Realm still calls the
        // SMS outbox; it returns early once the type changes and leaves the assertions to fail
        // otherwise.
        for (int i = 0; i < 200 && realmType(id, true) == Telephony.Sms.MESSAGE_TYPE_OUTBOX; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    /** The stored type of the SMS (sms) or MMS with this id. */
    private int realmType(long id, boolean sms) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<ItemMessage> query = realm.where(ItemMessage.class).equalTo("id", id);
        // An SMS and an MMS can share one id, so typeMMS tells them apart; findFirst gives null,
        // and a null pointer here, when nothing matches.
        int type = (sms ? query.equalTo("typeMMS", Constant.IS_SMS) : query.notEqualTo("typeMMS", Constant.IS_SMS))
                .findFirst().realmGet$type();
        realm.close();
        return type;
    }

    private int phoneColumn(String uri, String column) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, null, null, null);
        c.moveToFirst();
        int value = c.getInt(c.getColumnIndex(column));
        c.close();
        return value;
    }

    /** Visible error marks (ic_error) under this view. */
    private int errorMarks(View view) {
        // An invisible subtree counts 0 even if it holds error icons.
        if (view.getVisibility() != View.VISIBLE) return 0;
        if (view instanceof ImageView) {
            ImageView im = (ImageView) view;
            // Counts an ImageView only when its drawable was made from ic_error.
            return im.getDrawable() != null && shadowOf(im.getDrawable()).getCreatedFromResId() == R.drawable.ic_error ? 1 : 0;
        }
        int n = 0;
        if (view instanceof ViewGroup) {
            // Sums the marks of every child, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += errorMarks(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    @Test
    public void incomingSmsIsStoredAndAnnounced() {
        start();
        leaveApp();
        receiveSms(ANNA, "Lunch at noon?");

        Cursor c = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        // Exactly one message in the provider's inbox, so the app stored it once.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Lunch at noon?", c.getString(c.getColumnIndex("body")));
        assertEquals(ANNA, c.getString(c.getColumnIndex("address")));
        long threadId = c.getLong(c.getColumnIndex("thread_id"));
        c.close();
        List<ItemMessage> stored = realmMessages("Lunch at noon?");
        assertEquals(1, stored.size());
        // The Realm copy sits in the same thread as the provider's row.
        assertEquals(threadId, stored.get(0).realmGet$threadId());
        assertEquals("Lunch at noon?", firstRow(R.id.tv_content));

        // The screen was off, so a wake lock was taken.
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        // One player, started, and a 500 ms vibration: the chosen sound and vibration both ran.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Notification n = notification(threadId);
        // No contact for the number, so the title is the number itself.
        assertEquals(ANNA, n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lunch at noon?", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Exactly one popup, with the sender and the text.
        assertEquals(1, popups().size());
        assertEquals(ANNA, popupText(R.id.tvLayoutName));
        assertEquals("Lunch at noon?", popupText(R.id.tvLayoutContent));
    }

    @Test
    public void smsReachesTheThreadWhileNoActivityHasRun() {
        deliverSms(ANNA, "Wake up");
        idle(100);
        // No activity has run; the service alone has to store and announce the message.
        service = runStartedService();
        List<ItemMessage> stored = realmMessages("Wake up");
        assertEquals(1, stored.size());
        long threadId = stored.get(0).realmGet$threadId();
        assertEquals("Wake up", notification(threadId).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Wake up", popupText(R.id.tvLayoutContent));
    }

    @Test
    public void smsStoredByTheSystemIsAnnouncedWhenNoDefaultAppIsSet() {
        // No default SMS app at all.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        start();
        leaveApp();
        // With no default SMS app the system stores the message itself.
        PhoneData.addSms(app, ANNA, "No default", System.currentTimeMillis(), 1, 0);
        receiveSms(ANNA, "No default");
        // Both the system and the app got the message, yet the provider and Realm each hold it
        // once.
        assertEquals(1, phoneCount("content://sms/inbox", null));
        List<ItemMessage> stored = realmMessages("No default");
        assertEquals(1, stored.size());
        assertEquals("No default", notification(stored.get(0).realmGet$threadId()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void incomingMmsIsStoredAndAnnounced() {
        start();
        leaveApp();
        // The download wrote the MMS into the phone's store; the library then calls its hook.
        long id = PhoneData.addMms(app, TOM, "Photo from the trip", png(20, 20), System.currentTimeMillis(), 1);
        // Calls the receiver's hook directly, as the library would after the download.
        new MmsDownloadReceiver().onMessageReceived(app, Uri.parse("content://mms/" + id));
        idle(100);
        runStartedServices();

        List<ItemMessage> stored = realmMessages("Photo from the trip");
        assertEquals(1, stored.size());
        // A picture MMS is stored with the IS_MMS_IMG type.
        assertEquals(Constant.IS_MMS_IMG, stored.get(0).realmGet$typeMMS());
        long threadId = stored.get(0).realmGet$threadId();
        assertEquals(TOM, firstRow(R.id.tv_name));
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals("Photo from the trip", notification(threadId).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(TOM, popupText(R.id.tvLayoutName));
        // The popup shows this fixed line for an MMS instead of its body.
        assertEquals("This is mms Messenger", popupText(R.id.tvLayoutContent));
    }

    @Test
    public void sentSmsIsStoredOnceThenMarkedSentOrFailed() {
        start();
        // The library wrote the outgoing SMS to the outbox; the app then announces the send.
        long ok = PhoneData.addSms(app, ANNA, "On my way", System.currentTimeMillis() - 5000, 4, 1);
        // START_SMS makes the app copy the outbox SMS into Realm, once.
        app.sendBroadcast(new Intent(Constant.START_SMS));
        idle(100);
        assertEquals(1, realmMessages("On my way").size());
        assertEquals(Telephony.Sms.MESSAGE_TYPE_OUTBOX, realmType(ok, true));
        reportSmsSent(ok, Activity.RESULT_OK);
        // After a RESULT_OK report the provider and Realm both mark it sent.
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, phoneColumn("content://sms/" + ok, "type"));
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, realmType(ok, true));

        long failed = PhoneData.addSms(app, ANNA, "Are you there", System.currentTimeMillis(), 4, 1);
        app.sendBroadcast(new Intent(Constant.START_SMS));
        idle(100);
        reportSmsSent(failed, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        // A generic failure marks it failed, still as one stored copy.
        assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, realmType(failed, true));
        assertEquals(1, realmMessages("Are you there").size());

        // Opening the thread shows one error mark, for the failed message only.
        firstRowView().performClick();
        idle(1000);
        layout(main.get().getWindow().getDecorView());
        assertEquals(1, errorMarks(openConversation().getView().findViewById(R.id.rv_message)));
    }

    @Test
    public void mmsSentMarksTheMmsSent() {
        start();
        long id = PhoneData.addMms(app, TOM, "Look at this", null, System.currentTimeMillis(), 4);
        // START_MMS makes the app copy the outgoing MMS into Realm.
        app.sendBroadcast(new Intent(Constant.START_MMS));
        idle(100);
        assertEquals(1, realmMessages("Look at this").size());
        assertEquals(Telephony.Mms.MESSAGE_BOX_OUTBOX, realmType(id, false));
        // Sent is recorded both in Realm and in the provider's msg_box column.
        reportMmsSent(id, Activity.RESULT_OK);
        assertEquals(Telephony.Mms.MESSAGE_BOX_SENT, realmType(id, false));
        assertEquals(Telephony.Mms.MESSAGE_BOX_SENT, phoneColumn("content://mms/" + id, "msg_box"));

        long failed = PhoneData.addMms(app, TOM, "Did it arrive?", null, System.currentTimeMillis(), 4);
        app.sendBroadcast(new Intent(Constant.START_MMS));
        idle(100);
        // An unspecified error marks the MMS failed in both stores.
        reportMmsSent(failed, SmsManager.MMS_ERROR_UNSPECIFIED);
        assertEquals(Telephony.Mms.MESSAGE_BOX_FAILED, realmType(failed, false));
        assertEquals(Telephony.Mms.MESSAGE_BOX_FAILED, phoneColumn("content://mms/" + failed, "msg_box"));
    }

    /** The system reports an MMS send result through the library's sent PendingIntent. */
    private void reportMmsSent(long id, int resultCode) {
        Intent sent = new Intent("com.klinker.android.messaging.MMS_SENT");
        // setPackage keeps the broadcast to this app; content_uri names the MMS.
        sent.setPackage(app.getPackageName());
        sent.putExtra("content_uri", "content://mms/" + id);
        // Ordered, so the receiver reads resultCode as its result.
        app.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        idle(100);
    }

    @Test
    public void anSmsAndAnMmsOfOneIdAreToldApart() {
        long now = System.currentTimeMillis();
        long firstSms = PhoneData.addSms(app, TOM, "Where are you?", now - 60_000L, 1, 1);
        long secondSms = PhoneData.addSms(app, TOM, "Still there?", now - 50_000L, 1, 1);
        start();
        leaveApp();
        // The picture MMS that is sent has the first SMS's id.
        long sent = PhoneData.addMms(app, TOM, null, png(20, 20), now - 40_000L, 4);
        // The MMS table numbers from 1 like the SMS table, so ids collide here.
        assertEquals(firstSms, sent);
        app.sendBroadcast(new Intent(Constant.START_MMS));
        idle(100);
        reportMmsSent(sent, Activity.RESULT_OK);
        // Sending marks only the MMS; the SMS with the same id stays an inbox message.
        assertEquals(Telephony.Mms.MESSAGE_BOX_SENT, realmType(sent, false));
        assertEquals(Telephony.Sms.MESSAGE_TYPE_INBOX, realmType(firstSms, true));

        // An incoming MMS with the second SMS's id pops up as the MMS.
        long received = PhoneData.addMms(app, TOM, "Photo", png(20, 20), now, 1);
        // The incoming MMS shares the second SMS's id.
        assertEquals(secondSms, received);
        new MmsDownloadReceiver().onMessageReceived(app, Uri.parse("content://mms/" + received));
        idle(100);
        runStartedServices();
        // The popup shows the MMS line, not the SMS body of that id.
        assertEquals("This is mms Messenger", popupText(R.id.tvLayoutContent));
    }

    @Test
    public void popupGoesAfter15sOrTapAndPullOpensTheThread() {
        start();
        leaveApp();
        receiveSms(ANNA, "First");
        assertEquals(ANNA, popupText(R.id.tvLayoutName));
        // Still shown at 14 s, gone by 15.5 s: the popup closes at 15 s.
        idle(14000);
        assertEquals(1, popups().size());
        idle(1500);
        assertEquals(0, popups().size());

        // A new contact renames the thread (kept when later messages come in).
        PhoneData.addContact(app, "Anna Berg", ANNA);
        receiveSms(ANNA, "Second");
        assertEquals("Anna Berg", popupText(R.id.tvLayoutName));
        // Tapping the popup closes it.
        popups().get(0).performClick();
        assertEquals(0, popups().size());

        receiveSms(ANNA, "Third");
        View popup = popups().get(0);
        // Measured 1080 wide so the scroll view has a size to receive touches.
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        popup.layout(0, 0, 1080, popup.getMeasuredHeight());
        idle(100);
        View scroll = popup.findViewById(R.id.scroll);
        long t = SystemClock.uptimeMillis();
        // A down at y 50, then moves down to y 400 in 50 px steps: pulling the popup down starts
        // SentActivity.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        for (int y = 100; y <= 400; y += 50) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 500, y, 0));
        }
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(SentActivity.class.getName(), answer.getComponent().getClassName());
        idle(1000);
        // The popup is gone within a second of the pull.
        assertEquals(0, popups().size());

        // Creating SentActivity from that intent starts MainActivity, which is then brought back
        // with the intent it was given.
        Robolectric.buildActivity(SentActivity.class, answer).create();
        bringBack(shadowOf(app).getNextStartedActivity());
        // The thread opens under the contact's name.
        assertEquals("Anna Berg", openThreadName());
    }

    @Test
    public void notificationTapOpensTheThread() throws Exception {
        start();
        leaveApp();
        receiveSms(ANNA, "Call me");
        long threadId = realmMessages("Call me").get(0).realmGet$threadId();
        // Fires the notification's content intent as a tap would.
        notification(threadId).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // THREAD_ID carries the thread to open.
        assertEquals(threadId, opened.getLongExtra(Constant.THREAD_ID, -1));
        bringBack(opened);
        assertEquals(ANNA, openThreadName());
        // Opening the thread cancels its notification.
        assertNull(notification(threadId));
    }

    @Test
    public void mutedThreadStaysSilent() {
        // An earlier message, so the thread exists in Realm once the app starts.
        PhoneData.addSms(app, ANNA, "Earlier", System.currentTimeMillis() - 60_000L, 1, 1);
        start();
        leaveApp();
        // The user muted Anna's thread earlier (swipe, Hide).
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Only one thread exists, so findFirst is Anna's.
        realm.where(ItemThreadMessage.class).findFirst().realmSet$hide(true);
        realm.commitTransaction();
        realm.close();
        receiveSms(ANNA, "Psst");

        // A muted thread still stores and lists the message.
        assertEquals(1, realmMessages("Psst").size());
        assertEquals("Psst", firstRow(R.id.tv_content));
        // No wake lock, sound, vibration, notification or popup.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertEquals(0, players.size());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(0, popups().size());
    }

    @Test
    public void noPopupWhileAppInFrontOrWithoutOverlayRight() {
        start();
        // App in front: a notification but no popup.
        receiveSms(ANNA, "Hi");
        long threadId = realmMessages("Hi").get(0).realmGet$threadId();
        assertEquals("Hi", notification(threadId).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, popups().size());

        // Away from the app, but without the right to draw over other apps.
        leaveApp();
        // In the background yet without overlay rights: still a notification and no popup.
        ShadowSettings.setCanDrawOverlays(false);
        receiveSms(ANNA, "Hi again");
        assertEquals("Hi again", notification(threadId).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(0, popups().size());
    }
}
