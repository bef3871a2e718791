/*
 * Drives the conversation's attachment strip under Robolectric with native graphics, so drawn
 * bitmaps hold real pixels. Each test seeds the phone store through PhoneData and calls openStore,
 * which also fills the activity and message fields that every other helper reads, so it has to run
 * first. Paint tests check the colours of the bitmap put into the send preview and the chosen
 * flags kept in Share. Emoji tests run against a local EmojiServer, stopped after each test, and
 * start EmojiDownloadActivity by hand from the recorded intent, feeding its result back. Contact
 * tests check the text that a contact tap writes into the chat box.
 */
package com.zalrarex.styleos12.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrarex.styleos12.free.custom.ImageSend;
import com.zalrarex.styleos12.free.custom.paint.MyPaint;
import com.zalrarex.styleos12.free.fragment.MessageFragment;
import com.zalrarex.styleos12.free.item.ItemColor;
import com.zalrarex.styleos12.free.phone.EmojiServer;
import com.zalrarex.styleos12.free.phone.PhoneData;
import com.zalrarex.styleos12.free.until.OtherUntil;
import com.zalrarex.styleos12.free.until.Share;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The attachments strip of a conversation: paint, emoji, contact. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentStripTest extends PhoneTestBase {
    /** The palette's colour a quarter down its middle (where pick() touches). */
    private static final int PICKED = 0xFFC180FF;
    /**
     * Set by openStore; root, attachment and the other helpers read it, so they fail with a null
     * pointer before openStore has run.
     */
    private MainActivity activity;
    /**
     * Found by scanning the fragment manager, where the last MessageFragment listed wins.
     */
    private Fragment message;
    /**
     * Null unless the test starts a server; stopServer only stops one that was set.
     */
    private EmojiServer server;

    /**
     * Runs after every test, so a server started by one test is not left running into the next.
     */
    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** Opens the only thread, taps the store button, then the strip's item (0 paint, 1 emoji, 2 contact). */
    private View openStore(int item) {
        // A single stored SMS makes exactly one thread, so child 0 of rv_thread below is that
        // thread.
        PhoneData.addSms(app, "+15550001001", "Hello", System.currentTimeMillis(), 1, 1);
        activity = startMain().get();
        // A RecyclerView has no child views until it is laid out, so layout must come before each
        // getChildAt.
        layout(root());
        ((RecyclerView) activity.findViewById(R.id.rv_thread)).getChildAt(0).findViewById(R.id.item_thread).performClick();
        // Lets the conversation open and its fragment transaction run before the fragments are
        // searched.
        idle(1000);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) message = f;
        }
        layout(root());
        // Shows the strip of attachment kinds under the conversation.
        message.getView().findViewById(R.id.im_store).performClick();
        idle(500);
        layout(root());
        ((RecyclerView) message.getView().findViewById(R.id.rv_bottom)).getChildAt(item).findViewById(R.id.im_store).performClick();
        idle(500);
        layout(root());
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so the tag finds the page for item.
        return message.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":" + item).getView();
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    private ImageSend attachment() {
        // The preview image that paint, emoji and BigPaintActivity results go into.
        return message.getView().findViewById(R.id.im_image_sent);
    }

    /** A finger moving from (x0, y0) to (x1, y1). */
    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        // Three events: down at the start, a single move to the end, then up at the end.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[][] points = {{x0, y0}, {x1, y1}, {x1, y1}};
        for (int i = 0; i < 3; i++) {
            // Event times 0, 50 and 100 ms; the last argument is the meta state.
            MotionEvent e = MotionEvent.obtain(0, i * 50, actions[i], points[i][0], points[i][1], 0);
            v.dispatchTouchEvent(e);
            // Returns the event to MotionEvent's pool once dispatched.
            e.recycle();
        }
    }

    private static MyPaint canvas(View screen) {
        // PaintLayout wraps the drawing view that strokes go to.
        return ((com.zalrarex.styleos12.free.custom.paint.PaintLayout) screen.findViewById(R.id.paint_layout)).getMyPaint();
    }

    /** Long-presses swatch id, touches the picker a quarter down its middle, taps Done. */
    private void pick(View page, int id) {
        // A long click opens the colour picker for that swatch, as the next assertion checks.
        page.findViewById(id).performLongClick();
        View picker = page.findViewById(R.id.colorPickerView);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The picker needs a size here; unlaid, getWidth is 0 and the touch would land at (0, 0).
        layout(root());
        // Equal start and end points make the stroke a tap at (width / 2, height / 4).
        stroke(picker, picker.getWidth() / 2f, picker.getHeight() / 4f, picker.getWidth() / 2f, picker.getHeight() / 4f);
        page.findViewById(R.id.tv_done).performClick();
        assertEquals(View.GONE, picker.getVisibility());
    }

    /**
     * Counts exact ARGB matches only, so anti-aliased edge pixels of a stroke are not counted.
     */
    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) == color) n++;
            }
        }
        return n;
    }

    /** Indexes of the chosen swatches in Share. */
    private ArrayList<Integer> chosen() {
        // Indexes come in list order, e.g. "[0]" when only the first swatch is chosen.
        ArrayList<Integer> chosen = new ArrayList<>();
        ArrayList<ItemColor> colors = new Share(app).getArrColor();
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).isChoose()) chosen.add(i);
        }
        return chosen;
    }

    /** Lets background threads finish and their posts run (at most 10 s). */
    private void await(Callable<Boolean> done) throws Exception {
        // Up to 100 rounds, each a real 100 ms sleep for background threads plus 100 ms of main
        // looper for the posts they make; it stops early as soon as done holds.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            idle(100);
        }
        // Fails the test if done never held within the rounds.
        assertTrue(done.call());
    }

    private static File emojiFolder(String name) {
        // The folder under external storage that a set is downloaded into and that the emoji tabs
        // are built from.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.zalrarex.styleos12.free/.emoji/" + name);
    }

    /** Taps + and starts the EmojiDownloadActivity it asks for, once its list has come in. */
    private ShadowActivity.IntentForResult openEmojiStore(View page, Activity[] store, int sets) throws Exception {
        page.findViewById(R.id.im_add_emoji).performClick();
        // Robolectric records the start instead of running it, so the store activity is built from
        // the recorded intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        store[0] = Robolectric.buildActivity(EmojiDownloadActivity.class, request.intent).setup().get();
        final ListView list = store[0].findViewById(R.id.lv_emoji);
        // The list fills from the server on a background thread; this waits until it has sets
        // rows.
        await(() -> list.getCount() == sets);
        // Without layout the ListView has no row children for rowIcon.
        layout(store[0].getWindow().getDecorView());
        return request;
    }

    private static int rowIcon(Activity store, int row) {
        ListView list = store.findViewById(R.id.lv_emoji);
        // getCreatedFromResId tells which drawable resource the row's right-hand icon was set
        // from.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.im_right)).getDrawable()).getCreatedFromResId();
    }

    /** Back from the emoji store: its result goes to EmojiFragment. */
    private void back(Activity store, ShadowActivity.IntentForResult request) {
        store.findViewById(R.id.tv_back).performClick();
        // tv_back finishes the store, so its result code and intent are set by now.
        assertTrue(store.isFinishing());
        // Hands the store's result to the main activity, which passes it on to the fragment that
        // asked.
        shadowOf(activity).receiveResult(request.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        layout(root());
    }

    @Test
    public void paintAndSendDrawing() {
        View page = openStore(0);
        // The default swatch draws a thin stroke, then red after the swatch row, wider after the size bar.
        stroke(canvas(page), 10, 10, 300, 10);
        // Switches the palette to the swatch row, where c2 is tapped.
        page.findViewById(R.id.choose_color).performClick();
        page.findViewById(R.id.c2).performClick();
        SeekBar size = page.findViewById(R.id.sb_size);
        // Drags the size bar's thumb from the middle to near its right end, widening the brush.
        stroke(size, size.getWidth() / 2f, 5, size.getWidth() - 5, 5);
        stroke(canvas(page), 10, 80, 300, 80);
        // Puts the current drawing into the send preview.
        page.findViewById(R.id.im_paint_sent).performClick();
        assertEquals(View.VISIBLE, attachment().getVisibility());
        Bitmap sent = attachment().getBitmap();
        // White pixels come from the thin first stroke, red from the wide second one.
        int white = count(sent, Color.WHITE), red = count(sent, Color.RED);
        // Red beyond three times white shows the size bar widened the second line.
        assertTrue(white > 0 && red > 3 * white);

        pick(page, R.id.c5);
        // Swatch c5 is index 4 in the colour list Share keeps.
        assertEquals(PICKED, new Share(app).getArrColor().get(4).getColor());

        // The expand button: BigPaintActivity draws in the chosen colour and its drawing comes back.
        page.findViewById(R.id.rl_open).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BigPaintActivity.class.getName(), request.intent.getComponent().getClassName());
        // Built from the recorded intent, so it gets the extras the paint page sent.
        Activity big = Robolectric.buildActivity(BigPaintActivity.class, request.intent).setup().get();
        layout(big.getWindow().getDecorView());
        // A diagonal stroke across the big canvas.
        stroke(canvas(big.getWindow().getDecorView()), 10, 10, 400, 400);
        big.findViewById(R.id.tv_done).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
        // The returned drawing holds PICKED pixels, so the colour picked on c5 reached
        // BigPaintActivity.
        assertTrue(count(attachment().getBitmap(), PICKED) > 0);
    }

    @Test
    public void emojiTabsDownloadAndDelete() throws Exception {
        // Two sets on the server, of 3 and 2 files.
        server = EmojiServer.start().addSet("cats", 3).addSet("dogs", 2);
        // Points the app's emoji list at the local server.
        new Share(app).putLinkEmoji(server.listUrl());
        View page = openStore(1);
        RecyclerView tabs = page.findViewById(R.id.rv_title);
        RecyclerView grid = page.findViewById(R.id.rv_emoji);
        // Four tabs before any download.
        assertEquals(4, tabs.getAdapter().getItemCount());
        tabs.getChildAt(1).findViewById(R.id.im_item_emoji_title).performClick();
        layout(root());
        // Tapping tab 1 moves the v_choose marker off tab 0 and onto it.
        assertEquals(View.GONE, tabs.getChildAt(0).findViewById(R.id.v_choose).getVisibility());
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.v_choose).getVisibility());
        // Taps the third emoji of the grid; it reaches the preview asynchronously, hence await.
        grid.getChildAt(2).findViewById(R.id.im_item_info).performClick();
        await(() -> attachment().getBitmap() != null);
        assertEquals(View.VISIBLE, attachment().getVisibility());

        // + lists the server's sets; a tap downloads one, which then shows as a tab.
        Activity[] store = new Activity[1];
        ShadowActivity.IntentForResult request = openEmojiStore(page, store, 2);
        ListView list = store[0].findViewById(R.id.lv_emoji);
        assertEquals("cats", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Tapping a row not yet downloaded starts its download.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The set is stored once its folder holds all 3 files.
        await(() -> emojiFolder("cats").list() != null && emojiFolder("cats").list().length == 3);
        idle(100);
        layout(store[0].getWindow().getDecorView());
        // Row 0 now shows the done icon while the other set keeps the download icon.
        assertEquals(R.drawable.ic_done, rowIcon(store[0], 0));
        assertEquals(R.drawable.ic_download_emoji, rowIcon(store[0], 1));
        back(store[0], request);
        // One more tab, for the downloaded set.
        assertEquals(5, tabs.getAdapter().getItemCount());
        tabs.getChildAt(4).findViewById(R.id.im_item_emoji_title).performClick();
        // The new tab's grid lists the set's 3 emoji.
        assertEquals(3, grid.getAdapter().getItemCount());

        // A downloaded set is deleted after DelDialog's OK, and its tab goes.
        request = openEmojiStore(page, store, 2);
        list = store[0].findViewById(R.id.lv_emoji);
        // Tapping a downloaded row opens DelDialog instead of downloading.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(500);
        // tv_del is the dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_del).performClick();
        idle(1000);
        assertFalse(emojiFolder("cats").exists());
        back(store[0], request);
        // Back to the four tabs.
        assertEquals(4, tabs.getAdapter().getItemCount());
    }

    @Test
    public void contactAddsNameAndNumber() throws Exception {
        PhoneData.addContact(app, "Tom Reed", "+15550001002");
        PhoneData.addContact(app, "Anna Berg", "+15550001003");
        View page = openStore(2);
        final RecyclerView contacts = page.findViewById(R.id.rv_fragment);
        // The adapter is only set once contacts have loaded.
        await(() -> contacts.getAdapter() != null);
        layout(root());
        TextView text = message.getView().findViewById(R.id.edt_chat);
        // Existing text shows the contact is appended after it.
        text.setText("Call ");
        assertEquals("Tom Reed", ((TextView) contacts.getChildAt(1).findViewById(R.id.tv_name_contact)).getText().toString());
        contacts.getChildAt(1).performClick();
        // The tap writes "(name:number)" after the text already in the box.
        assertEquals("Call (Tom Reed:+15550001002)", text.getText().toString());
    }

    /** The contacts page, shown again after the paint page (its view rebuilt), lists each contact once. */
    @Test
    public void contactsListedOnceAfterPaging() throws Exception {
        PhoneData.addContact(app, "Tom Reed", "+15550001002");
        openStore(2);
        RecyclerView strip = message.getView().findViewById(R.id.rv_bottom);
        // An offscreen canvas to draw the window into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // Paging to 0 then 2 takes the contacts page out of view and back, so its view is rebuilt.
        for (int item : new int[]{0, 2}) {
            strip.getChildAt(item).findViewById(R.id.im_store).performClick();
            // The pager scrolls as it draws.
            for (int t = 0; t < 10; t++) {
                idle(100);
                layout(root());
                root().draw(canvas);
            }
        }
        // Looks the contacts page up again, as the earlier page view was replaced.
        final RecyclerView contacts = message.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":2")
                .getView().findViewById(R.id.rv_fragment);
        await(() -> contacts.getAdapter() != null);
        // One contact stored, so one row; a second would mean the rebuilt view added the list
        // again.
        assertEquals(1, contacts.getAdapter().getItemCount());
    }

    @Test
    public void oneSwatchChosenAtATime() {
        View page = openStore(0);
        // Only the first swatch is chosen at start.
        assertEquals("[0]", chosen().toString());
        page.findViewById(R.id.choose_color).performClick();
        page.findViewById(R.id.c3).performClick();
        // Tapping c3 chooses index 2 and clears index 0.
        assertEquals("[2]", chosen().toString());
        pick(page, R.id.c6);
        // Picking a colour on c6 also chooses that swatch.
        assertEquals("[5]", chosen().toString());
        page.findViewById(R.id.c7).performClick();
        // A plain tap after the picker still moves the choice.
        assertEquals("[6]", chosen().toString());
    }

    @Test
    public void emojiFolderWithFewerThanTwoFilesIsNoSet() throws Exception {
        // "half" holds one file locally and "pair" holds two.
        OtherUntil.copy(new byte[]{1}, new File(emojiFolder("half"), "a.png"));
        OtherUntil.copy(new byte[]{1}, new File(emojiFolder("pair"), "a.png"));
        OtherUntil.copy(new byte[]{1}, new File(emojiFolder("pair"), "b.png"));
        // On the server "half" has 2 files and "solo" has 1.
        server = EmojiServer.start().addSet("half", 2).addSet("solo", 1);
        new Share(app).putLinkEmoji(server.listUrl());
        View page = openStore(1);
        // Tabs: the four asset sets and "pair", not "half".
        assertEquals(5, ((RecyclerView) page.findViewById(R.id.rv_title)).getAdapter().getItemCount());
        Activity[] store = new Activity[1];
        openEmojiStore(page, store, 2);
        // A local folder with one file does not count as downloaded, so "half" keeps the download
        // icon.
        assertEquals(R.drawable.ic_download_emoji, rowIcon(store[0], 0));
        // A set whose zip holds one picture is not kept.
        ListView list = store[0].findViewById(R.id.lv_emoji);
        // Row 1 is "solo".
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Waits for the emoji_error toast that the one-picture set causes.
        await(() -> app.getString(R.string.emoji_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(emojiFolder("solo").exists());
        // The row still offers the download.
        assertEquals(R.drawable.ic_download_emoji, rowIcon(store[0], 1));
    }
}
