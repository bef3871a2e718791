/*
 * Stand-in helper for the data a phone already holds (its SMS/MMS store and contacts): registers
 * the provider stand-ins with Robolectric and fills them through the providers' own inserts, the
 * way the phone's messaging and contacts apps would.
 */
package com.zalrarex.styleos12.free.phone;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sample phone data for tests and the start example. Call {@link #register()} once per test first.
 */
public final class PhoneData {

    private PhoneData() {
    }

    /**
     * Registers PhoneSmsProvider (sms, mms, mms-sms, one instance) and PhoneContactsProvider, and
     * leaves out the manifest's disabled receivers, as the phone does (Robolectric registers every
     * receiver of the manifest).
     */
    public static void register() {
        Robolectric.setupContentProvider(PhoneSmsProvider.class, "sms;mms;mms-sms");
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            ComponentName component = new ComponentName(app, wrapper.broadcastReceiver.getClass());
            try {
                if (!app.getPackageManager().getReceiverInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS).enabled) {
                    app.unregisterReceiver(wrapper.broadcastReceiver);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Registered at runtime, not by the manifest.
            }
        }
    }

    /**
     * Stores an SMS in its address's thread. type is Telephony.Sms.MESSAGE_TYPE_* (1 inbox, 2 sent,
     * 4 outbox, 5 failed), date in milliseconds, read 0 or 1. Returns the message id.
     */
    public static long addSms(Context context, String address, String body, long date, int type, int read) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.TYPE, type);
        values.put(Telephony.Sms.READ, read);
        values.put(Telephony.Sms.SEEN, read);
        Uri uri = context.getContentResolver().insert(Uri.parse("content://sms"), values);
        return ContentUris.parseId(uri);
    }

    /**
     * Stores an MMS in its address's thread: a text part when text is not null and a picture part
     * (PNG or JPEG bytes) when imageBytes is not null. box is Telephony.Mms.MESSAGE_BOX_* (1 inbox,
     * 2 sent, 4 outbox), date in milliseconds (stored in seconds); an inbox MMS is unread. Returns
     * the message id.
     */
    public static long addMms(Context context, String address, String text, byte[] imageBytes, long date, int box) {
        long threadId = Telephony.Threads.getOrCreateThreadId(context, address);
        boolean inbox = box == Telephony.Mms.MESSAGE_BOX_INBOX;
        ContentValues values = new ContentValues();
        values.put(Telephony.Mms.THREAD_ID, threadId);
        values.put(Telephony.Mms.DATE, date / 1000L);
        values.put(Telephony.Mms.MESSAGE_BOX, box);
        values.put(Telephony.Mms.READ, inbox ? 0 : 1);
        values.put(Telephony.Mms.SEEN, inbox ? 0 : 1);
        // m_type: 132 retrieve-conf for a received MMS, 128 send-req for an own one.
        values.put(Telephony.Mms.MESSAGE_TYPE, inbox ? 132 : 128);
        values.put(Telephony.Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
        values.put(Telephony.Mms.TEXT_ONLY, imageBytes == null ? 1 : 0);
        Uri uri = context.getContentResolver().insert(Uri.parse("content://mms"), values);
        long id = ContentUris.parseId(uri);

        ContentValues addr = new ContentValues();
        addr.put(Telephony.Mms.Addr.ADDRESS, address);
        // 137 is the sender (From), 151 a recipient (To).
        addr.put(Telephony.Mms.Addr.TYPE, inbox ? 137 : 151);
        addr.put(Telephony.Mms.Addr.CHARSET, 106);
        context.getContentResolver().insert(Uri.parse("content://mms/" + id + "/addr"), addr);

        Uri partsUri = Uri.parse("content://mms/" + id + "/part");
        if (text != null) {
            ContentValues part = new ContentValues();
            part.put(Telephony.Mms.Part.CONTENT_TYPE, "text/plain");
            part.put(Telephony.Mms.Part.CHARSET, 106);
            part.put(Telephony.Mms.Part.TEXT, text);
            context.getContentResolver().insert(partsUri, part);
        }
        if (imageBytes != null) {
            boolean png = imageBytes.length > 1 && imageBytes[0] == (byte) 0x89 && imageBytes[1] == 'P';
            ContentValues part = new ContentValues();
            part.put(Telephony.Mms.Part.CONTENT_TYPE, png ? "image/png" : "image/jpeg");
            part.put(Telephony.Mms.Part.NAME, png ? "image.png" : "image.jpg");
            part.put(Telephony.Mms.Part.CONTENT_LOCATION, png ? "image.png" : "image.jpg");
            Uri partUri = context.getContentResolver().insert(partsUri, part);
            try (OutputStream out = context.getContentResolver().openOutputStream(partUri)) {
                out.write(imageBytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return id;
    }

    /** Adds a contact with one phone number. Returns its row id. */
    public static long addContact(Context context, String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        Uri uri = context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }
}
