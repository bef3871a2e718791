/*
 * Stand-in for the phone's telephony provider (authorities sms, mms and mms-sms), which Robolectric
 * does not have: one in-memory SQLite database with the real table and column names (sms, pdu,
 * part, addr, threads, canonical_addresses), serving the URIs that the app and the android-smsmms
 * library use.
 * Register one instance for all three authorities:
 * Robolectric.setupContentProvider(PhoneSmsProvider.class, "sms;mms;mms-sms").
 */
package com.zalrarex.styleos12.free.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The phone's SMS/MMS store. A thread's date, snippet, read flag and attachment flag are recomputed
 * from its messages after every write; a thread left without messages is removed.
 */
public class PhoneSmsProvider extends ContentProvider {
    private static final int SMS = 1, SMS_ID = 2, SMS_BOX = 3;
    private static final int MMS = 10, MMS_ID = 11, MMS_BOX = 12, MMS_PART = 13, MMS_PART_ID = 14,
            MMS_MSG_PART = 15, MMS_MSG_ADDR = 16;
    private static final int CONVERSATIONS = 20, CONVERSATION_ID = 21, THREAD_ID = 22, CANONICAL_ADDRESS = 23;

    /** Box names in the order of their type / msg_box values, starting at 1. */
    private static final List<String> SMS_BOXES = Arrays.asList("inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final List<String> MMS_BOXES = Arrays.asList("inbox", "sent", "drafts", "outbox");

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "*", SMS_BOX);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "#", MMS_ID);
        MATCHER.addURI("mms", "#/part", MMS_MSG_PART);
        MATCHER.addURI("mms", "#/addr", MMS_MSG_ADDR);
        MATCHER.addURI("mms", "part", MMS_PART);
        MATCHER.addURI("mms", "part/#", MMS_PART_ID);
        MATCHER.addURI("mms", "*", MMS_BOX);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
        MATCHER.addURI("mms-sms", "conversations/#", CONVERSATION_ID);
        MATCHER.addURI("mms-sms", "threadID", THREAD_ID);
        MATCHER.addURI("mms-sms", "canonical-address/#", CANONICAL_ADDRESS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The store is an in-memory database that starts empty and lasts only as long as this
        // provider object, whereas the phone keeps its messages in a database file that survives
        // restarts.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0,"
                + " protocol INTEGER, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                + " reply_path_present INTEGER, subject TEXT, body TEXT, service_center TEXT,"
                + " locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0,"
                + " creator TEXT, seen INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0,"
                + " m_id TEXT, sub TEXT, sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT,"
                + " m_type INTEGER, v INTEGER, m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER,"
                + " resp_st INTEGER, st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT,"
                + " retr_txt_cs INTEGER, read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER,"
                + " d_rpt INTEGER, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                + " seen INTEGER DEFAULT 0, creator TEXT, text_only INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER,"
                + " seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT,"
                + " cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                + " contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
        // Only the columns the app reads: a thread's messages keep them up to date.
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                + " recipient_ids TEXT, snippet TEXT, read INTEGER DEFAULT 1,"
                + " has_attachment INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
        return true;
    }

    /** The table and row filter a Uri names, or null when it names none. */
    private static String[] target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case SMS:
                return new String[]{"sms", null};
            case SMS_ID:
                return new String[]{"sms", "_id=" + seg.get(0)};
            case SMS_BOX:
                int type = SMS_BOXES.indexOf(seg.get(0)) + 1;
                return type == 0 ? null : new String[]{"sms", "type=" + type};
            case MMS:
                return new String[]{"pdu", null};
            case MMS_ID:
                return new String[]{"pdu", "_id=" + seg.get(0)};
            case MMS_BOX:
                int box = MMS_BOXES.indexOf(seg.get(0)) + 1;
                return box == 0 ? null : new String[]{"pdu", "msg_box=" + box};
            case MMS_PART:
                return new String[]{"part", null};
            case MMS_PART_ID:
                return new String[]{"part", "_id=" + seg.get(1)};
            case MMS_MSG_PART:
                return new String[]{"part", "mid=" + seg.get(0)};
            case MMS_MSG_ADDR:
                return new String[]{"addr", "msg_id=" + seg.get(0)};
            case CONVERSATIONS:
                // Both the simple=true and the full form list the threads table.
                return new String[]{"threads", null};
            case CONVERSATION_ID:
                return new String[]{"threads", "_id=" + seg.get(1)};
            case CANONICAL_ADDRESS:
                return new String[]{"canonical_addresses", "_id=" + seg.get(1)};
        }
        return null;
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    /**
     * Cursors returned here carry no notification Uri, and no write in this stub calls
     * notifyChange, so content observers registered on these URIs are never told of changes,
     * unlike on the phone, where the telephony provider notifies them after inserts, updates and
     * deletes.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == THREAD_ID) {
            long id = threadId(db, uri.getQueryParameters("recipient"));
            return db.query("threads", projection, "_id=" + id, null, null, null, null);
        }
        String[] t = target(uri);
        if (t == null) return null;
        // canonical-address/<id> answers the address alone, as the phone does.
        if (match == CANONICAL_ADDRESS && projection == null) projection = new String[]{"address"};
        if (sortOrder == null) {
            if (t[0].equals("sms") || t[0].equals("pdu")) sortOrder = "date DESC, _id DESC";
            else if (t[0].equals("threads")) sortOrder = "date DESC";
        }
        return db.query(t[0], projection, and(t[1], selection), selectionArgs, null, null, sortOrder);
    }

    /**
     * Any caller may write here, while on the phone only writes from the default SMS app take
     * effect.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        ContentValues values = initial == null ? new ContentValues() : new ContentValues(initial);
        List<String> seg = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case SMS:
            case SMS_BOX: {
                if (!seg.isEmpty()) values.put("type", SMS_BOXES.indexOf(seg.get(0)) + 1);
                Long threadId = values.getAsLong("thread_id");
                if (threadId == null || threadId <= 0) {
                    String address = values.getAsString("address");
                    values.put("thread_id", threadId(db, Collections.singletonList(address == null ? "" : address)));
                }
                if (!values.containsKey("date")) values.put("date", System.currentTimeMillis());
                // Messages outside the inbox are the phone's own, so they count as read.
                Integer type = values.getAsInteger("type");
                if (!values.containsKey("read") && (type == null || type != 1)) values.put("read", 1);
                long id = db.insert("sms", null, values);
                updateThread(db, values.getAsLong("thread_id"));
                return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
            }
            case MMS:
            case MMS_BOX: {
                if (!seg.isEmpty()) values.put("msg_box", MMS_BOXES.indexOf(seg.get(0)) + 1);
                if (!values.containsKey("date")) values.put("date", System.currentTimeMillis() / 1000L);
                Integer box = values.getAsInteger("msg_box");
                if (!values.containsKey("read") && (box == null || box != 1)) values.put("read", 1);
                long id = db.insert("pdu", null, values);
                Long threadId = values.getAsLong("thread_id");
                if (threadId != null) updateThread(db, threadId);
                return ContentUris.withAppendedId(Uri.parse("content://mms"), id);
            }
            case MMS_MSG_PART: {
                values.put("mid", Long.parseLong(seg.get(0)));
                long id = db.insert("part", null, values);
                String ct = values.getAsString("ct");
                // Text and SMIL live in the row; every other part keeps its bytes in a file.
                if (!values.containsKey("_data") && !"text/plain".equals(ct) && !"application/smil".equals(ct)) {
                    File file = new File(getContext().getDir("parts", Context.MODE_PRIVATE), "PART_" + id);
                    ContentValues data = new ContentValues();
                    data.put("_data", file.getPath());
                    db.update("part", data, "_id=" + id, null);
                }
                updateThreads(db, partThreads(db, "_id=" + id));
                return ContentUris.withAppendedId(Uri.parse("content://mms/part"), id);
            }
            case MMS_MSG_ADDR: {
                values.put("msg_id", Long.parseLong(seg.get(0)));
                long id = db.insert("addr", null, values);
                return Uri.parse("content://mms/" + seg.get(0) + "/addr/" + id);
            }
            default:
                return null;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        if (t == null) return 0;
        String where = and(t[1], selection);
        Set<Long> threads = threadsOf(db, t[0], where, selectionArgs);
        int count = db.update(t[0], values, where, selectionArgs);
        // Rows moved to another thread or message change that one too.
        if (values.containsKey("thread_id")) threads.add(values.getAsLong("thread_id"));
        if (values.containsKey("mid")) threads.addAll(partThreads(db, "mid=" + values.getAsLong("mid")));
        updateThreads(db, threads);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) == CONVERSATION_ID) {
            // A conversation's messages go; the thread goes with its last message.
            long threadId = Long.parseLong(uri.getPathSegments().get(1));
            String where = and("thread_id=" + threadId, selection);
            int count = db.delete("sms", where, selectionArgs) + deleteMms(db, where, selectionArgs);
            updateThread(db, threadId);
            return count;
        }
        String[] t = target(uri);
        if (t == null) return 0;
        String where = and(t[1], selection);
        Set<Long> threads = threadsOf(db, t[0], where, selectionArgs);
        int count = t[0].equals("pdu") ? deleteMms(db, where, selectionArgs) : db.delete(t[0], where, selectionArgs);
        updateThreads(db, threads);
        return count;
    }

    /** Deletes MMS rows with their parts and addresses. */
    private static int deleteMms(SQLiteDatabase db, String where, String[] args) {
        String ids = "(SELECT _id FROM pdu WHERE " + where + ")";
        db.delete("part", "mid IN " + ids, args);
        db.delete("addr", "msg_id IN " + ids, args);
        return db.delete("pdu", where, args);
    }

    /** Opens a part's data file (content://mms/part/<id>), for reading or writing. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != MMS_PART_ID) throw new FileNotFoundException(uri.toString());
        return openFileHelper(uri, mode);
    }

    /**
     * Every Uri has a null type in this stub, unlike the phone's SMS and MMS providers, which
     * report a MIME type for their message URIs.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The threads whose messages the rows of a table (sms, pdu, part) belong to. */
    private static Set<Long> threadsOf(SQLiteDatabase db, String table, String where, String[] args) {
        if (table.equals("part")) return partThreads(db, where, args);
        Set<Long> ids = new HashSet<>();
        if (!table.equals("sms") && !table.equals("pdu")) return ids;
        Cursor c = db.query(true, table, new String[]{"thread_id"}, where, args, null, null, null, null);
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        return ids;
    }

    private static Set<Long> partThreads(SQLiteDatabase db, String where, String... args) {
        Set<Long> ids = new HashSet<>();
        Cursor c = db.rawQuery("SELECT DISTINCT thread_id FROM pdu WHERE _id IN (SELECT mid FROM part"
                + (where == null ? "" : " WHERE " + where) + ")", args);
        while (c.moveToNext()) ids.add(c.getLong(0));
        c.close();
        return ids;
    }

    private static void updateThreads(SQLiteDatabase db, Set<Long> threadIds) {
        for (long id : threadIds) updateThread(db, id);
    }

    /** Recomputes a thread from its messages: newest date and snippet, read, attachment. */
    private static void updateThread(SQLiteDatabase db, long threadId) {
        String[] args = {String.valueOf(threadId), String.valueOf(threadId)};
        Cursor c = db.rawQuery("SELECT date, snippet, read FROM (SELECT date, body AS snippet, read FROM sms"
                + " WHERE thread_id=? UNION ALL SELECT date * 1000 AS date, sub AS snippet, read FROM pdu"
                + " WHERE thread_id=?) ORDER BY date DESC", args);
        if (c.getCount() == 0) {
            c.close();
            db.delete("threads", "_id=" + threadId, null);
            return;
        }
        ContentValues values = new ContentValues();
        c.moveToFirst();
        values.put("date", c.getLong(0));
        values.put("snippet", c.getString(1));
        int read = 1;
        do {
            if (c.getInt(2) == 0) read = 0;
        } while (c.moveToNext());
        c.close();
        values.put("read", read);
        c = db.rawQuery("SELECT COUNT(*) FROM part JOIN pdu ON part.mid = pdu._id WHERE pdu.thread_id=?"
                + " AND part.ct NOT IN ('text/plain', 'application/smil')", new String[]{args[0]});
        c.moveToFirst();
        values.put("has_attachment", c.getInt(0) > 0 ? 1 : 0);
        c.close();
        db.update("threads", values, "_id=" + threadId, null);
    }

    /** The thread of exactly these recipients, created (with their canonical addresses) when none. */
    private static long threadId(SQLiteDatabase db, List<String> recipients) {
        TreeSet<Long> ids = new TreeSet<>();
        for (String address : recipients) ids.add(canonicalId(db, address));
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds},
                null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        return db.insert("threads", null, values);
    }

    /** The canonical address id of an address; phone numbers match ignoring their formatting. */
    private static long canonicalId(SQLiteDatabase db, String address) {
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (address.equals(known) || (PhoneNumberUtils.isWellFormedSmsAddress(address)
                        && PhoneNumberUtils.isWellFormedSmsAddress(known) && PhoneNumberUtils.compare(address, known))) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }
}
