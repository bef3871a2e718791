package com.zalrarex.styleos12.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.phone.PhoneData;
import com.zalrarex.styleos12.free.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New message: recipients typed or picked, each gets the message; one recipient with a
 * thread shows its messages.
 */
public class NewMessageTest extends PhoneTestBase {
    private MainActivity main;

    /** A suggestion and ContactActivity's choice fill two recipients; the text goes to each. */
    @Test
    public void sendToTwoPickedContacts() throws Exception {
        beDefaultSmsApp();
        PhoneData.addContact(app, "Ann Lee", "5550101");
        PhoneData.addContact(app, "Bob Stone", "5550202");
        openNew(null);

        EditText to = main.findViewById(R.id.edt_contact);
        to.setText("b");
        idle(400);
        layout(main.getWindow().getDecorView());
        RecyclerView suggestions = main.findViewById(R.id.rv_contact);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        suggestions.getChildAt(0).performClick();
        assertEquals("Bob Stone,", to.getText().toString());

        // + opens ContactActivity; the user taps its first contact, Ann.
        main.findViewById(R.id.im_add_contact).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity contacts = Robolectric.buildActivity(ContactActivity.class, started).setup().get();
        layout(contacts.getWindow().getDecorView());
        ((RecyclerView) contacts.findViewById(R.id.rv_contact_activity)).getChildAt(0).performClick();
        shadowOf(main).receiveResult(started, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("Bob Stone,Ann Lee,", to.getText().toString());

        EditText text = main.findViewById(R.id.edt_chat);
        text.requestFocus();
        text.setText("See you at 6");
        main.findViewById(R.id.im_sent).performClick();
        waitFor(2, "See you at 6", 9000);

        assertEquals(List.of("5550202", "5550101"), sentTo("See you at 6"));
        Realm realm = Realm.getDefaultInstance();
        assertEquals(2, realm.where(ItemMessage.class).equalTo("body", "See you at 6").findAll().size());
        realm.close();
        // The phone sent it (the last to Ann), and the list, back on screen, shows both threads.
        assertEquals("5550101", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertNull(main.findViewById(R.id.edt_contact));
        layout(main.getWindow().getDecorView());
        assertTrue(texts(main.findViewById(R.id.rv_thread)).containsAll(List.of("Ann Lee", "Bob Stone")));
    }

    /**
     * A picked name is resolved to its number and a word that is no number is left out, so one
     * recipient remains and its thread shows; a second recipient hides it; Cancel goes back.
     */
    @Test
    public void previewOnlyForOneRecipient() throws Exception {
        beDefaultSmsApp();
        PhoneData.addContact(app, "Ann Lee", "5550101");
        PhoneData.addSms(app, "5550101", "Lunch?", 1000L, 1, 1);
        openNew(null);

        EditText to = main.findViewById(R.id.edt_contact);
        to.setText("ann");
        idle(400);
        layout(main.getWindow().getDecorView());
        RecyclerView suggestions = main.findViewById(R.id.rv_contact);
        suggestions.getChildAt(0).performClick();
        to.append("hello");
        main.findViewById(R.id.edt_chat).requestFocus();
        idle(300);
        layout(main.getWindow().getDecorView());
        RecyclerView preview = main.findViewById(R.id.rv_message);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertTrue(texts(preview).contains("Lunch?"));
        // Sent to the one recipient, the text joins the preview and the screen stays.
        EditText text = main.findViewById(R.id.edt_chat);
        text.setText("On my way");
        main.findViewById(R.id.im_sent).performClick();
        waitFor(1, "On my way", 3000);
        layout(main.getWindow().getDecorView());
        assertEquals(List.of("5550101"), sentTo("On my way"));
        assertTrue(texts(preview).containsAll(List.of("Lunch?", "On my way")));

        to.requestFocus();
        to.append("5550303");
        main.findViewById(R.id.edt_chat).requestFocus();
        assertEquals(View.GONE, preview.getVisibility());

        main.findViewById(R.id.tv_cancel).performClick();
        idle(1000);
        assertNull(main.findViewById(R.id.edt_contact));
    }

    /** Typed while the phone's busy contacts store still loads: the suggestions come filtered. */
    @Test
    public void typingBeforeTheContactsLoad() throws Exception {
        PhoneData.addContact(app, "Ann Lee", "5550101");
        PhoneData.addContact(app, "Bob Stone", "5550202");
        main = startMain().get();
        SQLiteDatabase contacts = ReflectionHelpers.getField(app.getContentResolver()
                .acquireContentProviderClient(ContactsContract.AUTHORITY).getLocalContentProvider(), "db");
        contacts.beginTransaction();
        main.findViewById(R.id.im_new).performClick();
        idle(300);
        ((EditText) main.findViewById(R.id.edt_contact)).setText("b");
        idle(400);
        contacts.endTransaction();
        Thread.sleep(300);
        idle(100);
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_contact)).getAdapter().getItemCount());
    }

    /** The recipients edited while a text to two goes out: the second copy still goes to the second. */
    @Test
    public void recipientsEditedWhileSending() throws Exception {
        beDefaultSmsApp();
        openNew(null);
        EditText to = main.findViewById(R.id.edt_contact);
        to.setText("5550101,5550202");
        EditText text = main.findViewById(R.id.edt_chat);
        text.requestFocus();
        text.setText("Hello both");
        main.findViewById(R.id.im_sent).performClick();
        for (int t = 0; t < 500 && sentTo("Hello both").isEmpty(); t++) Thread.sleep(10);
        to.requestFocus();
        to.setText("5550303");
        text.requestFocus();
        waitFor(2, "Hello both", 9000);
        assertEquals(List.of("5550101", "5550202"), sentTo("Hello both"));
    }

    /** No recipient that is a phone number: send tells so and nothing reaches the phone. */
    @Test
    public void noValidRecipientSendsNothing() throws Exception {
        beDefaultSmsApp();
        openNew(null);
        ((EditText) main.findViewById(R.id.edt_contact)).setText("hello");
        EditText text = main.findViewById(R.id.edt_chat);
        text.requestFocus();
        text.setText("Hi");
        main.findViewById(R.id.im_sent).performClick();
        idle(500);
        assertEquals("The phone number is blank or the format is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sentTo("Hi").size());
    }

    /** An sms: number from outside with no thread fills the field with its contact's name. */
    @Test
    public void numberFromOutsideShowsContactName() throws Exception {
        PhoneData.addContact(app, "Ann Lee", "+1 555-0101");
        openNew(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5550101")));
        assertEquals("Ann Lee", ((TextView) main.findViewById(R.id.edt_contact)).getText().toString());
    }

    /** Starts the app (and the service it asks for); opens the new-message screen by its button or the intent. */
    private void openNew(Intent intent) throws Exception {
        ActivityController<MainActivity> controller = intent == null ? startMain()
                : startMain(intent.setClass(app, MainActivity.class));
        main = controller.get();
        // The system runs the MessageService the app started (it registers MySentReceiver).
        runStartedService();
        deviceSendsSms();
        if (intent == null) main.findViewById(R.id.im_new).performClick();
        idle(300);
        // The contacts load on their own thread, then the screen takes them.
        Thread.sleep(300);
        idle(1000);
    }

    /** Runs the main looper while the app's send thread works, until Realm holds count messages with body. */
    private void waitFor(int count, String body, long ms) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        for (long t = 0; t < ms && realm.where(ItemMessage.class).equalTo("body", body).findAll().size() < count; t += 100) {
            Thread.sleep(100);
            idle(100);
        }
        realm.close();
        idle(500);
    }

    /** Addresses of the phone's stored SMS with this body, oldest first. */
    private List<String> sentTo(String body) {
        List<String> list = new ArrayList<>();
        Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[]{"address"},
                "body = ?", new String[]{body}, "_id ASC");
        while (c != null && c.moveToNext()) list.add(c.getString(0));
        if (c != null) c.close();
        return list;
    }

    private static List<String> texts(View v) {
        List<String> list = new ArrayList<>();
        if (v instanceof TextView) list.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return list;
    }
}
