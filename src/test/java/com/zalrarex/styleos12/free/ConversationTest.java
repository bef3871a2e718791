/*
 * Drives the conversation screen under Robolectric. Each test seeds the phone's SMS/MMS store
 * through PhoneData, starts MainActivity, taps a thread row to open the MessageFragment, then acts
 * on its views and checks three places: the screen, the Realm copy and the phone's content
 * providers. The fields main, root and conv are filled by openFirstThread and tapRow, and every
 * helper that reads them needs that done first. frames acts as the clock: it alternates short real
 * sleeps with main-looper runs, layout and drawing, so background threads and animations both move
 * forward. Touches are synthetic MotionEvents sent through the message list, and row parts are
 * read by field name through reflection.
 */
package com.zalrarex.styleos12.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrarex.styleos12.free.custom.effect.HeadlightView;
import com.zalrarex.styleos12.free.custom.effect.PageView;
import com.zalrarex.styleos12.free.custom.list.MeView;
import com.zalrarex.styleos12.free.custom.list.MessageView;
import com.zalrarex.styleos12.free.custom.list.YouView;
import com.zalrarex.styleos12.free.fragment.InfoFragment;
import com.zalrarex.styleos12.free.fragment.MessageFragment;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.phone.PhoneData;
import com.zalrarex.styleos12.free.phone.PhoneGalleryProvider;
import com.zalrarex.styleos12.free.service.MessageService;
import com.zalrarex.styleos12.free.until.OtherUntil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import io.realm.Sort;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static android.view.View.GONE;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation screen, run from MainActivity's thread list as a user runs it, then
 * the rules it rests on.
 */
public class ConversationTest extends PhoneTestBase {
    /**
     * The contact's number. It is added as a contact before every test, used as the address of
     * most seeded messages, and expected as the destination of every send.
     */
    private static final String ANNA = "+15550001001";
    /**
     * Fixed bytes used as voice content. Tests only compare them byte for byte after they pass
     * through the recorder, an MMS part or the audio cache file.
     */
    private static final byte[] VOICE = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '};

    /**
     * message(), thread(), draft() and lastMessage() all query this activity's Realm, so they fail
     * until it is set.
     */
    private MainActivity main;
    /**
     * frames and tapRow lay out and draw this view, so it must be read again after every recreate,
     * or they would work on the old window.
     */
    private View root;
    /** The open conversation's view. */
    private View conv;
    /**
     * An off-screen target the size of a 1080x1920 screen. Drawing into it each frame runs the
     * views' onDraw, which the effect animations go through.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));

    /**
     * Runs before each test, so threads from ANNA show the contact's saved name (checked as
     * tv_name) instead of the bare number.
     */
    @Before
    public void setUpAnna() {
        PhoneData.addContact(app, "Anna Berg", ANNA);
    }

    // ---- what a user does ----

    @Test
    public void readsTheThreadAndMarksItRead() {
        // The fourth argument follows the Telephony.Sms type values (1 inbox, 2 sent, 5 failed)
        // and the last is the read flag. The two unread rows make the mark-as-read checks at the
        // end meaningful.
        PhoneData.addSms(app, ANNA, "Hi old", at(3, 10, 0), 1, 1);
        // The suffix @&1 carries an effect code. Rows are found by the text without it, so the
        // shown text has the suffix cut off. Code 1 gives the row a Replay control.
        PhoneData.addSms(app, ANNA, "Slam@&1", at(0, 0, 1), 1, 0);
        PhoneData.addSms(app, ANNA, "Mine", at(0, 0, 2), 2, 1);
        PhoneData.addSms(app, ANNA, "Lost", at(0, 0, 3), 5, 1);
        PhoneData.addSms(app, ANNA, "Secret@&4", at(0, 0, 4), 1, 0);
        // "Hi old" is three days back and the other four are today, so exactly two date headers
        // are expected below.
        openFirstThread();

        assertEquals("Anna Berg", ((TextView) conv.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(row("Hi old") instanceof YouView);
        assertTrue(row("Mine") instanceof MeView);
        assertTrue(row("Lost") instanceof MeView);
        // A type-5 (failed) message shows the error mark and a type-2 (sent) one does not.
        assertEquals(VISIBLE, shown("Lost", "imErrorTv"));
        assertEquals(GONE, shown("Mine", "imErrorTv"));
        // A date header above the first message of each day only.
        assertEquals(VISIBLE, shown("Hi old", "dateLayout"));
        assertEquals(VISIBLE, shown("Slam", "dateLayout"));
        assertEquals(GONE, shown("Mine", "dateLayout"));

        // Replay hides while the effect plays again and must be back within 1000 ms of frames.
        TextView replay = part(row("Slam"), "tvTry");
        assertEquals("Replay", replay.getText().toString());
        replay.performClick();
        assertEquals(INVISIBLE, replay.getVisibility());
        frames(1000);
        assertEquals(VISIBLE, replay.getVisibility());

        // The code-4 text starts invisible; a tap at its centre (down then up with no movement)
        // reveals it within 500 ms.
        TextView ink = findText(conv, "Secret");
        assertEquals(INVISIBLE, ink.getVisibility());
        touch(ink, ACTION_DOWN, 0);
        touch(ink, ACTION_UP, 0);
        frames(500);
        assertEquals(VISIBLE, ink.getVisibility());

        // A leftward drag pulls timestamps into view. With a resting offset of 200 px, for
        // example, the offset must fall below 50 while dragged and climb back above 100 within 300
        // ms of release.
        TextView time = part(row("Hi old"), "tvTime");
        float hidden = time.getTranslationX();
        touch(findText(conv, "Hi old"), ACTION_DOWN, 0);
        touch(findText(conv, "Hi old"), ACTION_MOVE, -300);
        assertTrue(time.getTranslationX() < hidden / 4);
        touch(findText(conv, "Hi old"), ACTION_UP, -300);
        frames(300);
        assertTrue(time.getTranslationX() > hidden / 2);

        // Opening the thread marks it read in Realm and writes read=1 back to the phone's inbox,
        // so no unread rows remain there.
        assertEquals(1, thread().realmGet$read());
        assertEquals(0, phoneCount("content://sms/inbox", "read=0"));
    }

    @Test
    public void sendsAnSmsThatTheNetworkMarksSent() {
        // sendText opens the thread with the services running. It returns what the SmsManager
        // shadow recorded for the send.
        ShadowSmsManager.TextMultipartParams sent = sendText("On my way");
        assertEquals(ANNA, sent.getDestinationAddress());
        // Before the network answers, the message sits in the phone's outbox and in Realm as
        // OUTBOX, and the input box has been cleared.
        assertEquals(1, phoneCount("content://sms/outbox", "body='On my way'"));
        assertEquals("", edt().getText().toString());
        assertTrue(row("On my way") instanceof MeView);
        assertEquals(Telephony.Sms.MESSAGE_TYPE_OUTBOX, message("On my way").realmGet$type());

        // Firing the sent PendingIntent with RESULT_OK moves the message to the sent box. Realm
        // follows with type SENT and the error mark stays hidden.
        networkAnswers(sent, Activity.RESULT_OK);
        assertEquals(1, phoneCount("content://sms/sent", "body='On my way'"));
        assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, message("On my way").realmGet$type());
        assertEquals(GONE, shown("On my way", "imErrorTv"));
    }

    @Test
    public void sendsAGalleryPictureAsMms() throws IOException {
        // Registers a gallery provider under the MediaStore authority, so the inserted picture
        // appears as a tile in the attachments strip.
        Robolectric.setupContentProvider(PhoneGalleryProvider.class, MediaStore.AUTHORITY);
        File photo = new File(app.getFilesDir(), "beach.png");
        // A 60x40 picture. It becomes tile 2, after the camera and picker tiles.
        Files.write(photo.toPath(), png(60, 40));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, photo.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The services must run before sending, so the thread is opened only after the gallery row
        // exists.
        openThreadWithService();

        click(R.id.im_camera);
        frames(500);
        // Choosing a picture fills the preview above the input; im_sent then sends it instead of
        // text.
        tapTile(2);
        assertEquals(VISIBLE, conv.findViewById(R.id.im_image_sent).getVisibility());
        click(R.id.im_sent);
        frames(2000);

        assertNotNull(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        // The MMS lands in the phone's outbox under the open thread's id.
        assertEquals(1, phoneCount("content://mms/outbox", "thread_id=" + thread().realmGet$threadId()));
        // The strip scales the picture to 700 px on its longer side; the import reads it at half size.
        assertEquals(350, width(lastMessage()));
        assertEquals(VISIBLE, this.<View>part(lastRow(), "llIm").getVisibility());
        // The preview is cleared once the picture is sent.
        assertEquals(GONE, conv.findViewById(R.id.im_image_sent).getVisibility());
    }

    @Test
    public void sendsWithABubbleEffectThatPlaysInTheThread() {
        openThreadWithService();
        edt().setText("Party");
        // A long press on send is consumed (returns true) and opens the effects panel instead of
        // sending.
        assertTrue(conv.findViewById(R.id.im_sent).performLongClick());
        assertEquals(VISIBLE, conv.findViewById(R.id.rl_action).getVisibility());
        click(R.id.tv_bubble_action);
        // The first tap only previews the effect, which lights tv_1 fully; the second tap on the
        // same button sends.
        click(R.id.im_sent_1);   // preview of "slam"
        assertEquals(1f, conv.findViewById(R.id.tv_1).getAlpha(), 0f);
        click(R.id.im_sent_1);   // send it
        frames(2000);

        // The effect travels as "@&1" appended to the SMS body. Realm keeps the bare text with
        // typeMode 1, and the panel closes after sending.
        assertEquals(1, phoneCount("content://sms/outbox", "body='Party@&1'"));
        assertEquals(1, message("Party").realmGet$typeMode());
        assertEquals(GONE, conv.findViewById(R.id.rl_action).getVisibility());
        assertEquals(VISIBLE, shown("Party", "tvTry"));
    }

    @Test
    public void anEffectSentInAnOpenConversationPlaysOnTheNewRow() throws InterruptedException {
        // Together with the seeded "Hi" and the sent "On my way", this older message makes three
        // rows before the effect message arrives.
        PhoneData.addSms(app, ANNA, "Two", at(1, 8, 30), 2, 1);
        openThreadWithService();
        edt().setText("On my way");
        click(R.id.im_sent);
        frames(1500);
        // A conversation of three messages is open.
        edt().setText("Guess what");
        conv.findViewById(R.id.im_sent).performLongClick();
        click(R.id.tv_bubble_action);
        click(R.id.im_sent_1);
        click(R.id.im_sent_1);
        // Slam hides Replay while it plays: the screen is looked at after each task of the app.
        boolean played = false;
        // Steps the main looper one task at a time, up to 5000 times, and checks after each task.
        // Whole frames could start and finish the effect between two checks and miss it. When
        // nothing is queued, a 1 ms real sleep lets background threads post their work.
        for (int i = 0; i < 5000 && !played; i++) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.getNextScheduledTaskTime().isZero()) Thread.sleep(1);
            else looper.runOneTask();
            MessageView row = row("Guess what");
            // The row is null until the new message has been added and laid out, so the visibility
            // check waits for it.
            played = row != null && this.<View>part(row, "tvTry").getVisibility() == INVISIBLE;
        }
        assertTrue(played);
    }

    @Test
    public void longPressCopiesSavesAndDeletes() {
        // Deleting needs the app to be the default SMS app; deleteAsksToBecomeTheDefaultApp covers
        // the case without it.
        beDefaultSmsApp();
        PhoneData.addSms(app, ANNA, "Copy me", at(1, 9, 0), 1, 1);
        // An MMS with no text and a 40x40 picture, placed between the two texts so it is row 1.
        PhoneData.addMms(app, ANNA, null, png(40, 40), at(1, 9, 1), 1);
        PhoneData.addSms(app, ANNA, "Drop me", at(1, 9, 2), 2, 1);
        openFirstThread();

        longPress(findText(conv, "Copy me"));
        choose(R.id.tv_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Copy on a picture saves a file under StyleOS12/image on external storage. Its width is
        // 20, half of 40, because imported pictures are read at half size.
        longPress(part(rowAt(1), "im"));
        choose(R.id.tv_copy);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "StyleOS12/image").listFiles();
        assertEquals(1, saved.length);
        assertEquals(20, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

        longPress(findText(conv, "Drop me"));
        choose(R.id.tv_del);
        // Delete removes the message from the phone's store, from Realm and from the list.
        assertEquals(0, phoneCount("content://sms", "body='Drop me'"));
        assertNull(message("Drop me"));
        assertNull(findText(conv, "Drop me"));
    }

    @Test
    public void tappingAPictureOpensItInImageActivity() {
        // An 80x60 picture with text; after the half-size import it is 40x30.
        PhoneData.addMms(app, ANNA, "Look", png(80, 60), at(1, 9, 0), 1);
        openFirstThread();
        ItemMessage mms = lastMessage();

        View picture = part(lastRow(), "im");
        touch(picture, ACTION_DOWN, 0);
        touch(picture, ACTION_UP, 0);
        // A tap on the picture starts ImageActivity with the message id in "data" and the thread
        // id in "data1".
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mms.realmGet$id(), intent.getLongExtra("data", -1));
        assertEquals(mms.realmGet$threadId(), intent.getLongExtra("data1", -1));

        // Built from that same intent, ImageActivity loads the stored bytes and shows them at
        // 40x30.
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) image.findViewById(R.id.im_image)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void keepsADraftAndPutsItBack() {
        PhoneData.addSms(app, ANNA, "Hi", at(1, 9, 0), 1, 1);
        openFirstThread();
        edt().setText("Half written");
        // Leaving with unsent text stores it as a Realm ItemMessage of type 3 under the thread.
        main.onBackPressed();
        frames(1000);
        assertEquals("Half written", draft(thread().realmGet$threadId()).realmGet$body());

        // Reopening puts the text back into the input and deletes the draft, and the draft never
        // appears as a message row.
        tapRow(0);
        assertEquals("Half written", edt().getText().toString());
        assertNull(draft(thread().realmGet$threadId()));
        assertNull(findText(conv.findViewById(R.id.rv_message), "Half written"));
    }

    @Test
    public void detailsCallContactMuteAndAttachments() throws IOException {
        // One picture MMS and one voice MMS, so the details grid has one entry on its pictures tab
        // and one on its files tab.
        long photoId = PhoneData.addMms(app, ANNA, null, png(40, 40), at(1, 9, 0), 1);
        long audioId = addAudioMms(at(1, 9, 1));
        openFirstThread();
        click(R.id.im_info);
        frames(500);
        View info = null;
        // If no InfoFragment is found, info stays null and the next line fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof InfoFragment) info = f.getView();
        assertEquals("Anna Berg", ((TextView) info.findViewById(R.id.tv_name_info)).getText().toString());

        // The call button opens the dialer on a tel: URI. The contact row opens insert-or-edit
        // with the number in the "phone" extra.
        info.findViewById(R.id.im_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + ANNA, call.getDataString());
        info.findViewById(R.id.ll_contact).performClick();
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals(ANNA, contact.getStringExtra("phone"));

        ImageView silent = info.findViewById(R.id.im_silent);
        // Mute sets the thread's hide flag and swaps in the switch_on drawable.
        silent.performClick();
        assertTrue(thread().realmGet$hide());
        assertEquals(R.drawable.switch_on, shadowOf(silent.getDrawable()).getCreatedFromResId());

        RecyclerView grid = info.findViewById(R.id.rv);
        // The grid has no child views until a layout pass runs.
        layout(root);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.im_item_info).performClick();
        assertEquals(photoId, shadowOf(main).getNextStartedActivity().getLongExtra("data", -1));

        // tv_file switches the grid to non-picture attachments, which holds only the voice
        // message.
        info.findViewById(R.id.tv_file).performClick();
        layout(root);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.im_item_info).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(audioId, play.getLongExtra("data", -1));
        // The phone's player knows the audio file ImageActivity hands it.
        File audio = new File(app.getCacheDir(), "mms_audio");
        // Gives the shadow player a 1000 ms clip with no preparation delay at that path, so
        // prepare and play can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageActivity player = Robolectric.buildActivity(ImageActivity.class, play).setup().get();
        // mediaPlayer is private, so it is read by reflection. The cache file must hold exactly
        // the part's bytes.
        assertTrue(ReflectionHelpers.<MediaPlayer>getField(player, "mediaPlayer").isPlaying());
        assertArrayEquals(VOICE, Files.readAllBytes(audio.toPath()));
    }

    /** The phone turned at once after reopening a thread with a draft, then on its details: both are built again. */
    @Test
    public void turningThePhoneKeepsTheDraftAndTheDetails() {
        PhoneData.addSms(app, ANNA, "Hi", at(1, 9, 0), 1, 1);
        // The controller is kept so the same activity can be recreated twice.
        ActivityController<MainActivity> controller = startMain();
        main = controller.get();
        root = main.getWindow().getDecorView();
        tapRow(0);
        edt().setText("Half written");
        main.onBackPressed();
        frames(1000);
        ((RecyclerView) root.findViewById(R.id.rv_thread)).getChildAt(0).findViewById(R.id.item_thread).performClick();
        // Recreated with no frames in between, so the draft must be restored while the thread is
        // still opening.
        idle(0);
        main = controller.recreate().get();
        root = main.getWindow().getDecorView();
        frames(1000);
        assertEquals("Half written", ((EditText) main.findViewById(R.id.edt_chat)).getText().toString());
        // Back from the details, the conversation is shown undimmed.
        main.findViewById(R.id.im_info).performClick();
        frames(500);
        main.onBackPressed();
        frames(1000);
        // view_anim dims the conversation while the details are up; it must be GONE again after
        // Back.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MessageFragment) assertEquals(GONE, f.getView().findViewById(R.id.view_anim).getVisibility());

        main.findViewById(R.id.im_info).performClick();
        frames(500);
        // The second recreation happens while the details screen is shown, which must also be
        // rebuilt.
        main = controller.recreate().get();
        root = main.getWindow().getDecorView();
        frames(500);
        assertEquals("Anna Berg", ((TextView) main.findViewById(R.id.tv_name_info)).getText().toString());
    }

    // ---- the rules they rest on ----

    @Test
    public void failedSmsShowsTheErrorMark() {
        // A generic failure result moves the message to the failed box, sets Realm's type to
        // FAILED and shows the error mark.
        networkAnswers(sendText("No signal"), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals(1, phoneCount("content://sms/failed", "body='No signal'"));
        assertEquals(Telephony.Sms.MESSAGE_TYPE_FAILED, message("No signal").realmGet$type());
        assertEquals(VISIBLE, shown("No signal", "imErrorTv"));
    }

    @Test
    public void screenEffectPlaysOverTheThread() {
        openThreadWithService();
        edt().setText("Lights");
        conv.findViewById(R.id.im_sent).performLongClick();
        click(R.id.tv_page_action);
        ((ViewPager) conv.findViewById(R.id.vp_effect)).setCurrentItem(1);
        assertEquals("SENT WITH HEADLIGHT", ((TextView) conv.findViewById(R.id.tv_name_page)).getText().toString());
        PageView page = conv.findViewById(R.id.page_view);
        // The preview's view is kept so the check below can tell that sending put a new
        // HeadlightView in its place.
        View preview = page.getChildAt(0);
        click(R.id.im_sent_page);
        frames(2000);

        // Headlight is code 6, so the body carries @&6.
        assertEquals(1, phoneCount("content://sms/outbox", "body='Lights@&6'"));
        assertEquals(6, message("Lights").realmGet$typeMode());
        assertTrue(page.getChildAt(0) instanceof HeadlightView);
        assertNotSame(preview, page.getChildAt(0));
    }

    @Test
    public void effectCodesAreReadFromTheTextSuffix() {
        // Thirteen one-character codes: 1 to 9, then a to d for 10 to 13. For example, "m10@&a"
        // must get typeMode 10.
        String codes = "123456789abcd";
        for (int i = 0; i < codes.length(); i++)
            PhoneData.addSms(app, ANNA, "m" + (i + 1) + "@&" + codes.charAt(i), at(1, 9, i), 1, 1);
        // An unknown code gives mode 0, and the body keeps its suffix, because message() finds it
        // by the full text.
        PhoneData.addSms(app, ANNA, "plain@&z", at(1, 9, 30), 1, 1);
        // Starting MainActivity imports the seeded messages into Realm, where typeMode is read.
        main = startMain().get();
        for (int i = 0; i < codes.length(); i++) {
            assertEquals(i + 1, message("m" + (i + 1)).realmGet$typeMode());
            assertEquals(i + 1, OtherUntil.getTypeMode("@&" + codes.charAt(i)));
        }
        assertEquals(0, message("plain@&z").realmGet$typeMode());
    }

    @Test
    public void dateHeaderOnlyWhenTheDayChanges() {
        // Only the calendar day counts: 00:01 and 23:59 today are the same day, the order of the
        // two arguments does not matter, and the same date one year later counts as a different
        // day.
        assertFalse(OtherUntil.isOtherDay(at(0, 0, 1), at(0, 23, 59)));
        assertTrue(OtherUntil.isOtherDay(at(1, 23, 59), at(0, 0, 1)));
        Calendar nextYear = Calendar.getInstance();
        nextYear.setTimeInMillis(at(0, 12, 0));
        nextYear.add(Calendar.YEAR, 1);
        assertTrue(OtherUntil.isOtherDay(at(0, 12, 0), nextYear.getTimeInMillis()));
    }

    @Test
    public void draftStaysWithItsThread() {
        // This message is older than the contact's, so the contact's thread is row 0 and this one
        // is row 1.
        PhoneData.addSms(app, "+15550001002", "From Tom", at(2, 9, 0), 1, 1);
        PhoneData.addSms(app, ANNA, "From Anna", at(1, 9, 0), 1, 1);
        openFirstThread();
        edt().setText("For Anna");
        main.onBackPressed();
        frames(1000);
        tapRow(1);
        assertNotNull(findText(conv, "From Tom"));
        // The other thread opens with an empty box, so the draft did not follow the user across
        // threads.
        assertEquals("", edt().getText().toString());
        main.onBackPressed();
        frames(1000);
        // Leaving the empty thread adds no draft: exactly one type-3 message exists, and it
        // belongs to the thread that thread() returns.
        assertEquals(1, main.getRealm().where(ItemMessage.class).equalTo("type", 3).findAll().size());
        assertEquals("For Anna", draft(thread().realmGet$threadId()).realmGet$body());
    }

    @Test
    public void mmsNeedsMobileData() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data is reported as disconnected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        openThreadWithService();
        // The camera tile: the camera answers with its thumbnail in "data".
        click(R.id.im_camera);
        frames(300);
        // Tile 0 starts ACTION_IMAGE_CAPTURE for a result. The reply carries a 32x24 bitmap in
        // "data", which fills the preview.
        tapTile(0);
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)));
        assertEquals(VISIBLE, conv.findViewById(R.id.im_image_sent).getVisibility());

        click(R.id.im_sent);
        frames(1000);
        // Without mobile data, sending only shows a toast. No MMS is stored, and the preview stays
        // for another try.
        assertEquals("Not connection mobile data", ShadowToast.getTextOfLatestToast());
        assertEquals(0, phoneCount("content://mms", null));
        assertEquals(VISIBLE, conv.findViewById(R.id.im_image_sent).getVisibility());
    }

    @Test
    public void voiceRecordingAndPickedPictureGoAsMms() throws IOException {
        openThreadWithService();
        // An empty box: send opens the recorder; the second tap stops it.
        click(R.id.im_sent);
        Dialog recorder = ShadowDialog.getLatestDialog();
        // The first tap starts recording. The recorder's private filePath is read by reflection to
        // know where the bytes must go.
        recorder.findViewById(R.id.btn_record).performClick();
        // The microphone's part: the recorder writes the file (ShadowMediaRecorder writes none).
        Files.write(new File(ReflectionHelpers.<String>getField(recorder, "filePath")).toPath(), VOICE);
        // The second tap stops recording. Send on the still-empty box then goes out as an MMS of
        // media type 2 carrying VOICE.
        recorder.findViewById(R.id.btn_record).performClick();
        click(R.id.im_sent);
        frames(2000);
        assertEquals(2, lastMessage().realmGet$typeMMS());
        assertArrayEquals(VOICE, lastMessage().realmGet$dataMMS());

        // The gallery picker tile: the picker answers with the picture's Uri.
        File picked = new File(app.getFilesDir(), "picked.png");
        // A 50x20 picture; picked from the gallery it is stored at half size, so width 25.
        Files.write(picked.toPath(), png(50, 20));
        click(R.id.im_camera);
        frames(300);
        tapTile(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker answers with a file Uri, and the picture goes out as MMS media type 1.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        frames(1000);
        click(R.id.im_sent);
        frames(2000);
        assertEquals(1, lastMessage().realmGet$typeMMS());
        assertEquals(25, width(lastMessage()));
    }

    @Test
    public void anSmsAndAnMmsOfOneIdAreToldApart() {
        beDefaultSmsApp();
        long sms = PhoneData.addSms(app, ANNA, "Where are you?", at(1, 9, 0), 1, 1);
        // The SMS and MMS stores number their rows separately, so the first of each shares an id;
        // this assert sets up the clash.
        assertEquals(sms, PhoneData.addMms(app, ANNA, null, png(40, 40), at(1, 9, 1), 1));
        openFirstThread();
        // Only the first message of the day has a date header.
        assertEquals(VISIBLE, shown("Where are you?", "dateLayout"));
        // Both messages fall on the same day, so only row 0 has a header.
        assertEquals(GONE, this.<View>part(rowAt(1), "dateLayout").getVisibility());

        // Deleting the picture deletes it from the phone, and the SMS of its id stays.
        longPress(part(rowAt(1), "im"));
        choose(R.id.tv_del);
        // Deleting the picture clears the MMS store but leaves the SMS with the same _id.
        assertEquals(0, phoneCount("content://mms", null));
        assertEquals(1, phoneCount("content://sms", "_id=" + sms));
    }

    @Test
    public void rowsComeBackToRestAfterASidewaysDrag() {
        PhoneData.addSms(app, ANNA, "Theirs", at(0, 9, 0), 1, 1);
        PhoneData.addSms(app, ANNA, "Mine", at(0, 9, 1), 2, 1);
        openFirstThread();
        View bubble = part(row("Mine"), "llTv");
        TextView mineTime = part(row("Mine"), "tvTime"), theirTime = part(row("Theirs"), "tvTime");
        // Resting translations are recorded so the check after release can demand an exact return,
        // with zero tolerance.
        float[] rest = {bubble.getTranslationX(), mineTime.getTranslationX(), theirTime.getTranslationX()};
        touch(findText(conv, "Theirs"), ACTION_DOWN, 0);
        touch(findText(conv, "Theirs"), ACTION_MOVE, -300);
        // Dragging one row also moves the other row's bubble, so the drag shifts rows across the
        // list, not just the touched one.
        assertTrue(bubble.getTranslationX() < rest[0]);
        touch(findText(conv, "Theirs"), ACTION_UP, -300);
        frames(300);
        assertArrayEquals(rest, new float[]{bubble.getTranslationX(), mineTime.getTranslationX(), theirTime.getTranslationX()}, 0f);
    }

    @Test
    public void aDragThatScrollsDoesNotSwipeTheRows() {
        PhoneData.addSms(app, ANNA, "Mine", at(0, 9, 1), 2, 1);
        openFirstThread();
        View bubble = part(row("Mine"), "llTv");
        float rest = bubble.getTranslationX();
        // A mostly vertical drag (30 px across, 300 px down) is taken as a scroll, and the bubble
        // must not move at all.
        touch(findText(conv, "Mine"), ACTION_DOWN, 0, 0);
        touch(findText(conv, "Mine"), ACTION_MOVE, -30, -300);
        assertEquals(rest, bubble.getTranslationX(), 0f);
    }

    @Test
    public void deleteAsksToBecomeTheDefaultApp() {
        // The app is not the default SMS app here, so delete starts ACTION_CHANGE_DEFAULT with
        // this package's name and leaves the message both on the phone and in Realm.
        PhoneData.addSms(app, ANNA, "Keep me", at(1, 9, 0), 2, 1);
        openFirstThread();
        longPress(findText(conv, "Keep me"));
        choose(R.id.tv_del);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.getAction());
        assertEquals(app.getPackageName(), ask.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        assertEquals(1, phoneCount("content://sms", "body='Keep me'"));
        assertNotNull(message("Keep me"));
    }

    // ---- helpers ----

    /** Starts the app on the thread list and taps the first (newest) thread. */
    private void openFirstThread() {
        main = startMain().get();
        root = main.getWindow().getDecorView();
        tapRow(0);
    }

    private void tapRow(int index) {
        // getChildAt counts laid-out children, so the list is laid out first. An index beyond the
        // visible rows gives null.
        layout(root);
        ((RecyclerView) root.findViewById(R.id.rv_thread)).getChildAt(index).findViewById(R.id.item_thread).performClick();
        // If several MessageFragments are attached, the last one in the list becomes conv; if none
        // is, conv keeps its old value.
        frames(1000);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MessageFragment) conv = f.getView();
    }

    /**
     * Anna's thread open, with MessageService running as MainActivity started it (Robolectric only
     * records the start) and the phone's SMS service.
     */
    private void openThreadWithService() {
        PhoneData.addSms(app, ANNA, "Hi", at(1, 9, 0), 1, 1);
        openFirstThread();
        // The started service is run first, then the device's SMS sending is enabled, before any
        // send in the open thread.
        runStartedService();
        deviceSendsSms();
    }

    /** Types the text in Anna's thread and taps send; returns what the phone sent. */
    private ShadowSmsManager.TextMultipartParams sendText(String text) {
        openThreadWithService();
        edt().setText(text);
        click(R.id.im_sent);
        frames(1500);
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** The network's answer to a sent SMS, through the PendingIntent the app gave the phone. */
    private void networkAnswers(ShadowSmsManager.TextMultipartParams sent, int result) {
        try {
            // Only the first part's sent intent is fired. Any exception from sending it becomes a
            // test failure.
            sent.getSentIntents().get(0).send(app, result, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        frames(1000);
    }

    /** Lets background work finish while the screen lays out and draws (animations advance). */
    private void frames(int ms) {
        // Each pass covers 100 ms of looper time, so frames(1000) is ten passes. Any ms from 1 to
        // 100 still runs one pass, and 0 runs none.
        for (int t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(25);   // real time for the app's background threads
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Runs the main-looper work due in the next 100 ms, then lays out and draws, so the
            // next pass's animations start from a drawn screen.
            idle(100);
            layout(root);
            root.draw(canvas);
            // A showing dialog is drawn too, so its own animations, such as the closing one choose
            // waits for, also advance.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.getWindow().getDecorView().draw(canvas);
        }
    }

    private void touch(View target, int action, float dx) {
        touch(target, action, dx, 0);
    }

    /** A finger at the view's middle (moved by dx, dy), passed to the screen through the message list. */
    private void touch(View target, int action, float dx, float dy) {
        View list = conv.findViewById(R.id.rv_message);
        int[] a = new int[2], b = new int[2];
        list.getLocationInWindow(a);
        target.getLocationInWindow(b);
        long now = SystemClock.uptimeMillis();
        // The coordinates are relative to the list: the target's window position minus the list's,
        // plus half its size, plus the offsets. For example, with the list at y 200 and a 100 px
        // tall target at y 500, y comes out as 350 + dy.
        MotionEvent event = MotionEvent.obtain(now, now, action, b[0] - a[0] + target.getWidth() / 2f + dx,
                b[1] - a[1] + target.getHeight() / 2f + dy, 0);
        // The event goes through the list, so its interception of drags and scrolls sees it as on
        // a device.
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    private void longPress(View target) {
        touch(target, ACTION_DOWN, 0);
        // The finger stays down for 800 ms of looper time, longer than the platform's default
        // long-press timeout of 500 ms.
        frames(800);
        touch(target, ACTION_UP, 0);
        frames(300);
    }

    /** Taps an action of the long-press dialog and lets its closing animation run the action. */
    private void choose(int id) {
        // Always uses the latest dialog, which must be the long-press menu opened just before.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        frames(1000);
    }

    private void click(int id) {
        conv.findViewById(id).performClick();
    }

    private EditText edt() {
        return conv.findViewById(R.id.edt_chat);
    }

    /** Taps a tile of the attachments strip: 0 camera, 1 gallery picker, then the gallery's pictures. */
    private void tapTile(int position) {
        ((RecyclerView) conv.findViewById(R.id.rv_bottom)).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.im_item_image).performClick();
    }

    private MessageView row(String text) {
        // Walks up from the text view to the enclosing MessageView. It returns null when the text
        // is not on screen.
        View v = findText(conv.findViewById(R.id.rv_message), text);
        while (v != null && !(v instanceof MessageView)) v = (View) v.getParent();
        return (MessageView) v;
    }

    private MessageView rowAt(int index) {
        RecyclerView list = conv.findViewById(R.id.rv_message);
        // findViewByPosition gives the item's root, and the MessageView is its second child. A
        // position that is not laid out causes a NullPointerException.
        return (MessageView) ((ViewGroup) list.getLayoutManager().findViewByPosition(index)).getChildAt(1);
    }

    private MessageView lastRow() {
        // The last adapter position, which is the newest message.
        return rowAt(((RecyclerView) conv.findViewById(R.id.rv_message)).getAdapter().getItemCount() - 1);
    }

    private <T> T part(View row, String field) {
        // Reads a field by name, so renaming a MessageView field breaks these tests only when they
        // run, not when they compile.
        return ReflectionHelpers.getField(row, field);
    }

    /** The visibility of a part (error mark, date header, Replay) of the row showing this text. */
    private int shown(String text, String field) {
        return this.<View>part(row(text), field).getVisibility();
    }

    private ItemThreadMessage thread() {
        // Takes the first thread in Realm; in tests with a single thread, that is the open one.
        return main.getRealm().where(ItemThreadMessage.class).findFirst();
    }

    private ItemMessage message(String body) {
        // Matches the exact stored body, so effect messages are found by their text without the
        // suffix.
        return main.getRealm().where(ItemMessage.class).equalTo("body", body).findFirst();
    }

    private ItemMessage lastMessage() {
        // Drafts (type 3) are left out, so the newest real message is returned even while a draft
        // exists.
        return main.getRealm().where(ItemMessage.class).notEqualTo("type", 3).sort("date", Sort.DESCENDING).findFirst();
    }

    private ItemMessage draft(long threadId) {
        return main.getRealm().where(ItemMessage.class).equalTo("threadId", threadId).equalTo("type", 3).findFirst();
    }

    private static int width(ItemMessage picture) {
        // Decodes the stored MMS bytes to read the width they were saved at.
        return BitmapFactory.decodeByteArray(picture.realmGet$dataMMS(), 0, picture.realmGet$dataMMS().length).getWidth();
    }

    /** An inbox MMS holding one voice part, as the phone stores a received recording. */
    private long addAudioMms(long date) throws IOException {
        // An inbox MMS with neither text nor picture; the voice part is added below.
        long id = PhoneData.addMms(app, ANNA, null, null, date, Telephony.Mms.MESSAGE_BOX_INBOX);
        ContentValues part = new ContentValues();
        part.put(Telephony.Mms.Part.CONTENT_TYPE, "audio/mp4");
        // The part is inserted under the message's own id, so it belongs to that MMS.
        Uri uri = app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), part);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(VOICE);
        }
        return id;
    }

    /** Today minus daysAgo, at hour:minute. */
    private static long at(int daysAgo, int hour, int minute) {
        // Uses the default time zone. Adding to DAY_OF_YEAR rolls across month and year ends, so
        // at(1, 9, 0) is always yesterday at 09:00:00.000.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
