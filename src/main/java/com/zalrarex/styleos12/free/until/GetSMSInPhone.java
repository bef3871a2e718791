package com.zalrarex.styleos12.free.until;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemMessage;
import com.zalrarex.styleos12.free.item.ItemThreadMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GetSMSInPhone {
    /**
     * Threads come newest first; with onlyFirst set, only the first row is read, so the list holds at
     * most one thread.
     */
    public static ArrayList<ItemThreadMessage> threadMessage(Context context, boolean onlyFirst) {
        ArrayList<ItemThreadMessage> itemThreadMessages = new ArrayList<>();
        // The simple=true form of the conversations URI returns thread rows, whose recipient_ids,
        // snippet and has_attachment columns are projected here.
        final Uri uri = Uri.parse("content://mms-sms/conversations?simple=true");
        // Columns are read by position below, so this order is a contract: 0 _id, 1 recipient_ids,
        // 2 snippet, 3 date, 4 read, 5 has_attachment.
        final String[] projection = { "_id", "recipient_ids", "snippet", "date", "read", "has_attachment" };
        Cursor cursor = context.getApplicationContext().getContentResolver().query(uri, projection, null, null, "date DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ItemThreadMessage threadMessage = new ItemThreadMessage();
                // Column 1 (recipient_ids) is read as a number and stored as the item id; the same
                // value is the canonical-address row that getContactNumber looks up.
                long id = cursor.getLong(1);
                threadMessage.realmSet$id(id);
                String number = getContactNumber(context, id);
                threadMessage.realmSet$threadId(cursor.getLong(0));
                String body = cursor.getString(2);
                // A thread with no snippet gets an empty body, so getItemEffect returns text
                // rather than null; any effect marker on the snippet is dropped and only the text
                // is kept.
                if (body == null) body = "";
                threadMessage.realmSet$body(getItemEffect(body).getBody());
                threadMessage.realmSet$date(cursor.getLong(3));
                threadMessage.realmSet$read(cursor.getInt(4));
                threadMessage.realmSet$hasAttach(cursor.getInt(5));
                threadMessage.realmSet$number(number);
                // getNamePhoto never returns nulls: both entries are "" when the number is empty
                // or matches no contact.
                String[] nameAndUri = getNamePhoto(context, number);
                threadMessage.realmSet$name(nameAndUri[0]);
                threadMessage.realmSet$uriPhoto(nameAndUri[1]);
                itemThreadMessages.add(threadMessage);
                if (onlyFirst) break;
            }
            cursor.close();
        }
        return itemThreadMessages;
    }

    /**
     * Loads every SMS and every MMS on the device into one sorted list without filtering by
     * thread. Each MMS costs up to three extra part queries: text, image, and audio only when no
     * image decodes.
     */
    public static ArrayList<ItemMessage> contentMessage(Context context) {
        ArrayList<ItemMessage> items = new ArrayList<>();
        // SMS
        Uri uri = Uri.parse("content://sms");
        String[] projection = {"body", "_id", "date", "type", "thread_id"};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns are looked up by name here, so the projection order does not matter in
                // this loop.
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                // type is the provider's SMS box code, stored unchanged for the caller to
                // interpret.
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                ItemMessage itemMessage = new ItemMessage();
                // getItemEffect splits a trailing marker such as "@&3" into typeMode 3 and the
                // bare text for body.
                ItemEffect itemEffect = getItemEffect(body);
                itemMessage.realmSet$typeMode(itemEffect.getType());
                itemMessage.realmSet$body(itemEffect.getBody());
                itemMessage.realmSet$typeMMS(Constant.IS_SMS);
                itemMessage.realmSet$date(date);
                itemMessage.realmSet$id(id);
                itemMessage.realmSet$threadId(threadId);
                itemMessage.realmSet$type(type);
                items.add(itemMessage);
            }
            cursor.close();
        }
        // MMS
        uri = Uri.parse("content://mms");
        projection = new String[] { "msg_box", "_id", "date", "st", "thread_id" };
        cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                int type = cursor.getInt(cursor.getColumnIndex("msg_box"));
                // MMS dates are stored in seconds and SMS dates in milliseconds; multiplying by
                // 1000 puts both on one scale before the shared sort, e.g. 1700000000 becomes
                // 1700000000000.
                long date = cursor.getLong(cursor.getColumnIndex("date")) * 1000L;
                ItemMessage itemMessage = new ItemMessage();
                // The MMS body is the first non-null text/plain part, or "" when there is none.
                ItemEffect itemEffect = getItemEffect(getMmsText(context, id));
                itemMessage.realmSet$typeMode(itemEffect.getType());
                itemMessage.realmSet$body(itemEffect.getBody());
                itemMessage.realmSet$date(date);
                itemMessage.realmSet$id(id);
                itemMessage.realmSet$threadId(threadId);
                itemMessage.realmSet$type(type);
                Bitmap bitmap = getMmsImg(context, id);
                if (bitmap != null) {
                    itemMessage.realmSet$typeMMS(Constant.IS_MMS_IMG);
                    // An image part wins over audio; getMmsAudio is only consulted when no image
                    // decodes, and may leave the data null.
                    itemMessage.realmSet$dataMMS(UntilSoundAndImage.bitmapToByte(bitmap));
                } else {
                    // This branch is also taken for an MMS with only text, which then carries
                    // typeMMS IS_MMS_AUDIO.
                    itemMessage.realmSet$typeMMS(Constant.IS_MMS_AUDIO);
                    itemMessage.realmSet$dataMMS(getMmsAudio(context, id));
                }
                items.add(itemMessage);
            }
            cursor.close();
        }
        // Orders the merged SMS and MMS items by comparing each date as decimal text, e.g.
        // "1700000000000" sorts before "1700000005000", so the older message comes first.
        Collections.sort(items, new Comparator<ItemMessage>() {
            public int compare(ItemMessage lhs, ItemMessage rhs) {
                return (lhs.realmGet$date() + "").compareTo(rhs.realmGet$date() + "");
            }
        });
        return items;
    }

    /**
     * Resolves a canonical-address row id to the address string in column 0. Returns "" when the
     * provider gives no cursor or no row.
     */
    private static String getContactNumber(Context context, long recipientId) {
        Uri addressUri = ContentUris.withAppendedId(Uri.parse("content://mms-sms/canonical-address"), recipientId);
        String address = "";
        Cursor addressCursor = context.getContentResolver().query(addressUri, null, null, null, null);
        if (addressCursor != null) {
            if (addressCursor.moveToFirst())
                address = addressCursor.getString(0);
            addressCursor.close();
        }
        return address;
    }

    /**
     * Looks the number up in the contacts phone-lookup table and returns {display name, photo
     * URI}. When several contacts match, each row overwrites the last, so the last match wins.
     * number must be non-null because isEmpty is called on it.
     */
    public static String[] getNamePhoto(Context context, String number) {
        String[] nameAndPhoto = new String[2];
        if (!number.isEmpty()) {
            Cursor cursor;
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    nameAndPhoto[0] = cursor.getString(0);
                    nameAndPhoto[1] = cursor.getString(1);
                }
                cursor.close();
            }
        }
        // Nulls become "" so callers can store and compare both entries without null checks.
        if (nameAndPhoto[0] == null) nameAndPhoto[0] = "";
        if (nameAndPhoto[1] == null) nameAndPhoto[1] = "";
        return nameAndPhoto;
    }

    /**
     * Scans the MMS parts whose mid equals mmsId and returns the first text/plain part with
     * non-null text. The cursor is closed on that early return as well as after the loop.
     */
    private static String getMmsText(Context context, long mmsId) {
        String selectionPart = "mid=" + mmsId;
        Uri uri = Uri.parse("content://mms/part");
        Cursor cursorPart = context.getContentResolver().query(uri, null, selectionPart, null, null);
        if (cursorPart != null) {
            while (cursorPart.moveToNext()) {
                if ("text/plain".equals(cursorPart.getString(cursorPart.getColumnIndex("ct")))) {
                    String body = cursorPart.getString(cursorPart.getColumnIndex("text"));
                    if (body != null) {
                        cursorPart.close();
                        return body;
                    }
                }
            }
            cursorPart.close();
        }
        return "";
    }

    /**
     * Finds the image part of an MMS. A later jpeg, bmp, gif, jpg or png part replaces an earlier
     * one, so the last image part is decoded. Returns null when there is no such part or decoding
     * fails; exceptions are printed, not thrown.
     */
    private static Bitmap getMmsImg(Context context, long mmsId) {
        Uri partURI = null;
        Uri uri = Uri.parse("content://mms/part/");
        Cursor cursorPart = context.getContentResolver().query(uri, null, "mid=" + mmsId, null, null);
        if (cursorPart != null) {
            if (cursorPart.moveToFirst()) {
                do {
                    String partId = cursorPart.getString(cursorPart.getColumnIndex("_id"));
                    String type = cursorPart.getString(cursorPart.getColumnIndex("ct"));
                    if ("image/jpeg".equals(type) || "image/bmp".equals(type) || "image/gif".equals(type) || "image/jpg".equals(type) || "image/png".equals(type)) {
                        partURI = Uri.parse("content://mms/part/" + partId);
                    }
                } while (cursorPart.moveToNext());
            }
            cursorPart.close();
        }
        Bitmap bitmap = null;
        if (partURI != null) {
            try {
                InputStream is = context.getContentResolver().openInputStream(partURI);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half width and half height, a quarter of the pixels: a
                // 1600x1200 photo yields an 800x600 bitmap.
                opts.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(is, null, opts);
                if (is != null) is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Runs the same part scan as getMmsImg, but matches any content type starting with "audio";
     * the last such part is read fully into memory. Returns null when there is no such part or
     * reading throws IOException.
     */
    private static byte[] getMmsAudio(Context context, long mmsId) {
        String partId;
        Uri partURI = null;
        Uri uri = Uri.parse("content://mms/part/");
        Cursor cursorPart = context.getContentResolver().query(uri, null, "mid=" + mmsId, null, null);
        if (cursorPart != null) {
            if (cursorPart.moveToFirst()) {
                do {
                    partId = cursorPart.getString(cursorPart.getColumnIndex("_id"));
                    String type = cursorPart.getString(cursorPart.getColumnIndex("ct"));
                    // A part may have a null or short content type.
                    if (type != null && type.startsWith("audio")) {
                        partURI = Uri.parse("content://mms/part/" + partId);
                    }
                } while (cursorPart.moveToNext());
            }
            cursorPart.close();
        }
        byte[] mms = null;
        if (partURI != null) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(partURI);
                if (is != null) {
                    mms = inputStreamToByteArray(is);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream even when inputStreamToByteArray throws.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mms;
    }

    /**
     * Copies the stream to its end in 16 KB reads and does not close it; getMmsAudio closes it. A
     * 40000-byte part takes three reads: 16384, 16384 and 7232 bytes.
     */
    static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int bytesRead;
        byte[] buffer = new byte[16384];
        while((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1)
            output.write(buffer, 0, bytesRead);
        output.flush();
        return output.toByteArray();
    }

    public static void delContentMessage(Context context, long id, int typeMMS) {
       context.getContentResolver().delete(Uri.parse((typeMMS == Constant.IS_SMS ? "content://sms/" : "content://mms/") + id), null, null);
    }

    /**
     * Builds an SMS item from the first row of content://sms/<box> ("" for every box), or returns
     * null when there is none; the cursor is closed on both paths.
     */
    public static ItemMessage getNewSms(Context context, String box) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/" + box), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                // The cursor is closed as soon as the columns are read; the rest of the method
                // works on the copied values.
                cursor.close();
                ItemMessage itemMessage = new ItemMessage();
                itemMessage.realmSet$typeMMS(Constant.IS_SMS);
                itemMessage.realmSet$type(type);
                ItemEffect itemEffect = getItemEffect(body);
                itemMessage.realmSet$typeMode(itemEffect.getType());
                itemMessage.realmSet$body(itemEffect.getBody());
                itemMessage.realmSet$date(date);
                itemMessage.realmSet$id(id);
                itemMessage.realmSet$threadId(threadId);
                return itemMessage;
            }
            cursor.close();
        }
        return null;
    }

    public static ItemMessage getNewMms(Context context, String box) {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://mms/" + box), null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                long threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                long date = cursor.getLong(cursor.getColumnIndex("date")) * 1000L;
                String body = getMmsText(context, id);
                int type = cursor.getInt(cursor.getColumnIndex("msg_box"));
                cursor.close();
                ItemMessage itemMessage = new ItemMessage();
                itemMessage.realmSet$type(type);
                ItemEffect itemEffect = getItemEffect(body);
                itemMessage.realmSet$typeMode(itemEffect.getType());
                itemMessage.realmSet$body(itemEffect.getBody());
                itemMessage.realmSet$date(date);
                itemMessage.realmSet$id(id);
                itemMessage.realmSet$threadId(threadId);
                Bitmap bitmap = getMmsImg(context, id);
                if (bitmap != null) {
                    itemMessage.realmSet$typeMMS(Constant.IS_MMS_IMG);
                    itemMessage.realmSet$dataMMS(UntilSoundAndImage.bitmapToByte(bitmap));
                } else {
                    itemMessage.realmSet$typeMMS(Constant.IS_MMS_AUDIO);
                    itemMessage.realmSet$dataMMS(getMmsAudio(context, id));
                }
                return itemMessage;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Returns at once. A new background thread marks each unread row of the thread as read, first
     * in the SMS inbox and then in the MMS inbox, with one update per row keyed by _id. Only inbox
     * rows are touched, and the caller is not told when the work is done.
     */
    public static void readAllThreadMessage(final Context context, final long threadId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("content://sms/inbox");
                Cursor cursor = context.getContentResolver().query(uri, null, "thread_id=" + threadId, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int read = (cursor.getInt(cursor.getColumnIndex("read")));
                        if (read == 0) {
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            ContentValues values = new ContentValues();
                            values.put("read", 1);
                            context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + id, null);
                        }
                    }
                    cursor.close();
                }
                uri = Uri.parse("content://mms/inbox");
                cursor = context.getContentResolver().query(uri, null, "thread_id=" + threadId, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int read = (cursor.getInt(cursor.getColumnIndex("read")));
                        if (read == 0) {
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            ContentValues values = new ContentValues();
                            values.put("read", 1);
                            context.getContentResolver().update(Uri.parse("content://mms/inbox"), values, "_id=" + id, null);
                        }
                    }
                    cursor.close();
                }
            }
        }).start();
    }

    /**
     * Pairs the text left after getItemEffect strips a marker with the effect code: 0 for none,
     * and 1 to 13 for "@&1" through "@&d".
     */
    static class ItemEffect {
        private String body;
        private int type;

        ItemEffect(String body, int type) {
            this.body = body;
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public String getBody() {
            return body;
        }
    }

    // A three-character suffix "@&x" marks the message effect; it is stripped from the body.
    static ItemEffect getItemEffect(String in) {
        String body = in;
        int type = 0;
        // Input that is null or shorter than three characters passes through unchanged with type
        // 0, so a null input gives a null body.
        if (in != null && in.length() >= 3) {
            String suffix = in.substring(in.length() - 3, in.length());
            switch (suffix) {
                case "@&1":
                    type = 1;
                    break;
                case "@&2":
                    type = 2;
                    break;
                case "@&3":
                    type = 3;
                    break;
                case "@&4":
                    type = 4;
                    break;
                case "@&5":
                    type = 5;
                    break;
                case "@&6":
                    type = 6;
                    break;
                case "@&7":
                    type = 7;
                    break;
                case "@&8":
                    type = 8;
                    break;
                case "@&9":
                    type = 9;
                    break;
                case "@&a":
                    type = 10;
                    break;
                case "@&c":
                    type = 12;
                    break;
                case "@&b":
                    type = 11;
                    break;
                case "@&d":
                    type = 13;
                    break;
            }
            // Only a recognised marker is removed: "Hi@&a" becomes body "Hi" with type 10, while
            // "Hi@&z" keeps its full text and type 0.
            if (type != 0)
                body = in.substring(0, in.length() - 3);
        }
        return new ItemEffect(body, type);
    }
}
