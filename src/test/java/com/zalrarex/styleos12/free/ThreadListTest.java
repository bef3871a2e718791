/*
 * Robolectric tests for the conversation list: each test seeds the phone's SMS/MMS providers and
 * contacts, starts MainActivity, and checks the rows that RecyclerView rv_thread shows, the Realm
 * copies of threads and messages, and what is left in the providers. Most tests follow the same
 * order: fillPhone, optionally beDefaultSmsApp, then start, then act through tap and openMenu. The
 * row helpers call list(), which lays out the window again each time, so reads see the adapter's
 * latest state. Provider deletes and read marks finish on other threads, so waitPhone polls for
 * them.
 */
package com.zalrarex.styleos12.free;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.omega_r.libs.omegarecyclerview.swipe_menu.SwipeMenuLayout;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.fragment.MessageFragment;
import com.zalrarex.styleos12.free.fragment.NewFragment;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;
import com.zalrarex.styleos12.free.phone.PhoneData;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation list imported from the phone, search, edit, swipe actions, opening a
 * thread and opening one from outside.
 */
public class ThreadListTest extends PhoneTestBase {
    /**
     * All three numbers share the prefix +1555000100, so a search for "0001002" matches only TOM's
     * number.
     */
    static final String ANNA = "+15550001001", TOM = "+15550001002", CODE = "+15550001003";

    /**
     * Set by start and replaced on every restart, so helpers always read the current activity.
     */
    private MainActivity activity;
    private long now;

    /** Anna (a contact, unread, newest), Tom (a picture MMS, yesterday), a code sender (2020). */
    private void fillPhone() {
        // The dates below are offsets from this value; the test compares row 0's time against now
        // - 60_000.
        now = System.currentTimeMillis();
        PhoneData.addContact(app, "Anna Berg", ANNA);
        PhoneData.addSms(app, ANNA, "See you at six?", now - 60_000L, 1, 0);
        // Null text and one attachment part, one day (86,400,000 ms) earlier, so the row shows the
        // attachment label and the "yesterday" date.
        PhoneData.addMms(app, TOM, null, new byte[]{(byte) 0x89, 'P', 'N', 'G'}, now - 86_400_000L, 2);
        Calendar old = Calendar.getInstance();
        // A date well before yesterday, shown as dd/MM/yyyy: 5 March 2020 reads "05/03/2020" in
        // startShowsImportedThreadsNewestFirst.
        old.set(2020, Calendar.MARCH, 5, 10, 0);
        PhoneData.addSms(app, CODE, "Your code is 4711", old.getTimeInMillis(), 1, 1);
    }

    private ActivityController<MainActivity> start(Intent intent) {
        // A null intent launches MainActivity with the default intent; any other intent is passed
        // through, as when opening from outside.
        ActivityController<MainActivity> c = intent == null ? startMain() : startMain(intent);
        activity = c.get();
        // Without a layout pass the RecyclerView has no child views, and
        // findViewHolderForAdapterPosition would return null.
        layout(activity.getWindow().getDecorView());
        return c;
    }

    private View find(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView list() {
        layout(activity.getWindow().getDecorView());
        return (RecyclerView) find(R.id.rv_thread);
    }

    private View row(int pos) {
        // Only laid-out positions have a holder; asking for one that is off screen gives null and
        // this throws.
        return list().findViewHolderForAdapterPosition(pos).itemView;
    }

    private String rowText(int pos, int id) {
        return ((TextView) row(pos).findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        // Reads every adapter position, so it relies on all rows fitting on screen.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) out.add(rowText(i, R.id.tv_name));
        return out;
    }

    private void openMenu(View row) {
        ((SwipeMenuLayout) row).smoothOpenMenu();
        // Gives the swipe menu time to open before tests check isMenuOpen or tap the buttons
        // inside it.
        idle(100);
    }

    private void tap(View v) {
        v.performClick();
        idle(1000);
    }

    private static int markRes(View row) {
        // Rows mark their state with the background of v_choose; the shadow reports the drawable
        // resource it was inflated from, so tests can tell the new, chosen and muted marks apart.
        return shadowOf(row.findViewById(R.id.v_choose).getBackground()).getCreatedFromResId();
    }

    private Fragment top() {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is the one most recently added, i.e. the screen
        // on top; an empty list throws.
        return all.get(all.size() - 1);
    }

    private ItemThreadMessage thread(String number) {
        // Null once the thread has been deleted from Realm; otherwise the first thread stored for
        // that number.
        return Realm.getDefaultInstance().where(ItemThreadMessage.class).equalTo("number", number).findFirst();
    }

    /** The provider writes run on the app's background threads: waits for them. */
    private void waitPhone(String uri, String where, int count) throws InterruptedException {
        // Checks up to 50 times with 50 ms sleeps, about 2.5 s in all, then asserts the count
        // exactly, so a write that never lands fails with the real count.
        for (int i = 0; i < 50 && phoneCount(uri, where) != count; i++) Thread.sleep(50);
        assertEquals(count, phoneCount(uri, where));
    }

    private long threadIdOf(String number) {
        // Returns the provider's existing thread id for the number, which is what a notification
        // puts in Constant.THREAD_ID.
        return Telephony.Threads.getOrCreateThreadId(app, number);
    }

    @Test
    public void startShowsImportedThreadsNewestFirst() {
        fillPhone();
        start(null);
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Anna Berg", rowText(0, R.id.tv_name));
        assertEquals("See you at six?", rowText(0, R.id.tv_content));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now - 60_000L);
        // A message from today shows its time as zero-padded hours and minutes, e.g. 09:05.
        assertEquals(String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)),
                rowText(0, R.id.tv_date_thread));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.v_choose).getVisibility());
        // Anna's thread is unread, so its mark is visible and uses the new-message drawable; Tom's
        // read thread hides it.
        assertEquals(R.drawable.view_new_message, markRes(row(0)));
        // No contact: the number, and a picture-only MMS shows "Attachment".
        assertEquals(TOM, rowText(1, R.id.tv_name));
        assertEquals(activity.getString(R.string.attach), rowText(1, R.id.tv_content));
        assertEquals(activity.getString(R.string.yesterday), rowText(1, R.id.tv_date_thread));
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.v_choose).getVisibility());
        assertEquals("05/03/2020", rowText(2, R.id.tv_date_thread));
    }

    /** A part without a content type in a text MMS doesn't stop the import. */
    @Test
    public void mmsPartWithoutContentTypeIsImported() {
        fillPhone();
        // Dated now, later than Anna's now - 60 s, so this thread moves to row 0.
        long id = PhoneData.addMms(app, CODE, "Parcel is here", null, now, 1);
        // An empty ContentValues adds a part row with no content type to that MMS.
        app.getContentResolver().insert(Uri.parse("content://mms/" + id + "/part"), new ContentValues());
        start(null);
        assertEquals(CODE, rowText(0, R.id.tv_name));
        // Exactly one stored copy, so the part without a type neither stops the import nor
        // duplicates the message.
        assertEquals(1, Realm.getDefaultInstance().where(ItemMessage.class).equalTo("body", "Parcel is here").findAll().size());
    }

    @Test
    public void searchKeepsMatchesAndClearingBringsAllBack() {
        fillPhone();
        start(null);
        TextView search = (TextView) find(R.id.edt_search);
        // Lower case still finds "Anna Berg", so matching ignores case.
        search.setText("anna");
        idle(600);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Anna Berg", rowText(0, R.id.tv_name));
        search.setText("");
        idle(600);
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void editDeletesChosenThreadsAndReadsAll() throws Exception {
        fillPhone();
        beDefaultSmsApp();
        start(null);
        tap(find(R.id.tv_edit));
        // In edit mode the edit button reads cancel.
        assertEquals(activity.getString(R.string.cancel), ((TextView) find(R.id.tv_edit)).getText().toString());
        tap(row(1).findViewById(R.id.item_thread));
        // In edit mode a tap on a row marks it chosen instead of opening it.
        assertEquals(R.drawable.ic_choose, markRes(row(1)));
        tap(find(R.id.tv_del));
        assertEquals(2, list().getAdapter().getItemCount());
        assertNull(thread(TOM));
        // Tom's thread held the only MMS, so deleting it empties the MMS table and leaves two
        // conversations.
        waitPhone("content://mms", null, 0);
        waitPhone("content://mms-sms/conversations?simple=true", null, 2);

        tap(find(R.id.tv_edit));
        tap(find(R.id.tv_read_all));
        // Read all sets Anna's read flag to 1 in Realm, hides her mark, and clears unread SMS in
        // the provider.
        assertEquals(1, thread(ANNA).realmGet$read());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.v_choose).getVisibility());
        waitPhone("content://sms", "read=0", 0);
    }

    @Test
    public void swipeHidesShowsAndDeletes() throws Exception {
        fillPhone();
        beDefaultSmsApp();
        start(null);
        SwipeMenuLayout swipe = (SwipeMenuLayout) row(2);
        openMenu(swipe);
        assertTrue(swipe.isMenuOpen());
        // While a swipe menu is open, the edit button reads done.
        assertEquals(activity.getString(R.string.done), ((TextView) find(R.id.tv_edit)).getText().toString());
        tap(swipe.findViewById(R.id.tv_swipe_1));
        assertFalse(swipe.isMenuOpen());
        assertTrue(thread(CODE).realmGet$hide());
        // tv_swipe_1 mutes the thread: hide is set, the mark turns to the muted drawable, and the
        // button flips to show.
        assertEquals(R.drawable.ic_hide, markRes(row(2)));
        assertEquals(activity.getString(R.string.show), rowText(2, R.id.tv_swipe_1));

        openMenu(row(2));
        tap(row(2).findViewById(R.id.tv_swipe_1));
        // A second tap on the same button clears hide again.
        assertFalse(thread(CODE).realmGet$hide());

        openMenu(row(2));
        tap(row(2).findViewById(R.id.tv_swipe_2));
        // The second swipe button asks for confirmation in a dialog; only its tv_del deletes the
        // thread and its SMS.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.findViewById(R.id.tv_del));
        assertFalse(dialog.isShowing());
        assertNull(thread(CODE));
        assertEquals(2, list().getAdapter().getItemCount());
        waitPhone("content://sms", "address='" + CODE + "'", 0);
    }

    @Test
    public void tapOpensConversationAndBackReturns() {
        fillPhone();
        start(null);
        tap(row(0).findViewById(R.id.item_thread));
        assertTrue(top() instanceof MessageFragment);
        assertEquals("Anna Berg", ((TextView) top().getView().findViewById(R.id.tv_name)).getText().toString());
        activity.onBackPressed();
        idle(1000);
        assertFalse(top() instanceof MessageFragment);
        // After back, the animation overlay is gone and all three rows are listed again.
        assertEquals(View.GONE, find(R.id.view_anim).getVisibility());
        assertEquals(3, names().size());
    }

    @Test
    public void smsNumberFromOutsideOpensItsThread() {
        fillPhone();
        // An existing number in a smsto: URI opens that thread directly.
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TOM)));
        assertTrue(top() instanceof MessageFragment);
        assertEquals(TOM, ((TextView) top().getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void searchMatchesNameTextOrNumberInAnyCase() {
        fillPhone();
        start(null);
        TextView search = (TextView) find(R.id.edt_search);
        // Matches the body "Your code is 4711" regardless of case.
        search.setText("CODE IS");
        idle(600);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(CODE, rowText(0, R.id.tv_name));
        // A fragment of a number matches the number itself.
        search.setText("0001002");
        idle(600);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(TOM, rowText(0, R.id.tv_name));
        search.setText("nobody");
        idle(600);
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void deleteAndReadAllAreRefusedWhenNotTheDefaultApp() throws Exception {
        fillPhone();
        start(null);
        tap(find(R.id.tv_edit));
        tap(row(0).findViewById(R.id.item_thread));
        tap(find(R.id.tv_del));
        // The phone asks the user to make this app the default SMS app; nothing is deleted.
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(3, phoneCount("content://mms-sms/conversations?simple=true", null));

        tap(row(0).findViewById(R.id.item_thread));
        tap(find(R.id.tv_read_all));
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
        // Read all is refused the same way: Anna stays unread in Realm and one SMS stays read=0.
        assertEquals(0, thread(ANNA).realmGet$read());
        assertEquals(1, phoneCount("content://sms", "read=0"));

        tap(find(R.id.tv_edit));
        openMenu(row(2));
        tap(row(2).findViewById(R.id.tv_swipe_2));
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
        // The refused swipe delete shows no confirmation dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(thread(CODE));
    }

    @Test
    public void aThreadWithNoTextShowsNoneOnARowThatShowedText() {
        fillPhone();
        // An empty body, 4000 days back; 4000L keeps the product, 345,600,000,000 ms, in long
        // arithmetic.
        PhoneData.addSms(app, "+15550001004", "", now - 4000L * 86_400_000L, 1, 1);
        beDefaultSmsApp();
        start(null);
        tap(find(R.id.tv_edit));
        tap(row(2).findViewById(R.id.item_thread));
        tap(find(R.id.tv_del));
        // After the 2020 thread is deleted, the empty thread takes row 2, which until then showed
        // the deleted thread's text.
        assertEquals("+15550001004", rowText(2, R.id.tv_name));
        // The row's text is replaced by an empty string rather than keeping the old one.
        assertEquals("", rowText(2, R.id.tv_content));
    }

    @Test
    public void swipeDeleteCancelledKeepsTheThread() {
        fillPhone();
        beDefaultSmsApp();
        start(null);
        openMenu(row(2));
        tap(row(2).findViewById(R.id.tv_swipe_2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps both the Realm thread and its SMS.
        tap(dialog.findViewById(R.id.tv_cancel));
        assertFalse(dialog.isShowing());
        assertNotNull(thread(CODE));
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(1, phoneCount("content://sms", "address='" + CODE + "'"));
    }

    @Test
    public void doneClosesAnOpenSwipe() {
        fillPhone();
        start(null);
        SwipeMenuLayout swipe = (SwipeMenuLayout) row(1);
        openMenu(swipe);
        // With a menu open the edit button acts as done: it closes the swipe and goes back to
        // edit, with im_new shown.
        tap(find(R.id.tv_edit));
        assertFalse(swipe.isMenuOpen());
        assertEquals(activity.getString(R.string.edit), ((TextView) find(R.id.tv_edit)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.im_new).getVisibility());
    }

    @Test
    public void mutedMarkShowsOnReadThreadsAndStaysAfterReimport() {
        fillPhone();
        ActivityController<MainActivity> c = start(null);
        openMenu(row(0));
        tap(row(0).findViewById(R.id.tv_swipe_1));
        openMenu(row(2));
        tap(row(2).findViewById(R.id.tv_swipe_1));
        // Unread wins over muted; a read muted thread shows the muted mark.
        assertEquals(R.drawable.view_new_message, markRes(row(0)));
        assertEquals(R.drawable.ic_hide, markRes(row(2)));
        // Destroying and restarting runs the import again; the hide flags kept in Realm survive
        // it.
        c.pause().stop().destroy();
        start(null);
        assertTrue(thread(CODE).realmGet$hide());
        assertTrue(thread(ANNA).realmGet$hide());
        assertEquals(R.drawable.ic_hide, markRes(row(2)));
    }

    @Test
    public void threadsThatASearchHidesStillOpenFromOutside() {
        fillPhone();
        ActivityController<MainActivity> c = start(null);
        ((TextView) find(R.id.edt_search)).setText("anna");
        idle(600);
        // Tom is filtered out of the list by the search, yet the smsto: intent still opens his
        // thread.
        c.newIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TOM)));
        idle(1000);
        assertTrue(top() instanceof MessageFragment);
        assertEquals(TOM, ((TextView) top().getView().findViewById(R.id.tv_name)).getText().toString());

        // A thread id extra opens its thread the same way, here CODE's.
        c.newIntent(new Intent(app, MainActivity.class).putExtra(Constant.THREAD_ID, threadIdOf(CODE)));
        idle(1000);
        assertTrue(top() instanceof MessageFragment);
        assertEquals(CODE, ((TextView) top().getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void unknownNumberOpensNewMessageAndThreadIdOpensItsThread() throws Exception {
        fillPhone();
        ActivityController<MainActivity> c = start(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:+15550009999")));
        // Up to 20 rounds of sleep and idle, until the new-message screen is on top and its
        // contact field has been filled.
        for (int i = 0; i < 20 && !(top() instanceof NewFragment && ((TextView) find(R.id.edt_contact)).length() > 0); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertTrue(top() instanceof NewFragment);
        // A number with no thread opens the new-message screen with the number filled in.
        assertEquals("+15550009999", ((TextView) find(R.id.edt_contact)).getText().toString());

        // A notification tap while another screen is open: the named thread opens over the list.
        c.newIntent(new Intent(app, MainActivity.class).putExtra(Constant.THREAD_ID, threadIdOf(CODE)));
        idle(1000);
        layout(activity.getWindow().getDecorView());
        assertTrue(top() instanceof MessageFragment);
        assertEquals(CODE, ((TextView) top().getView().findViewById(R.id.tv_name)).getText().toString());
        // One back-stack entry: the thread opens over the list, and the new-message screen is not
        // left underneath.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
