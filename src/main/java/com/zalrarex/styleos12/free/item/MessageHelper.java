package com.zalrarex.styleos12.free.item;

import com.zalrarex.styleos12.free.constant.Constant;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Static queries and writes for ItemMessage; every write opens and commits its own transaction, so
 * none may be called while a transaction is already open on the same Realm.
 */
public class MessageHelper {
    public static RealmResults<ItemMessage> getAllMessageWithThreadId(Realm realm, long threadId) {
        // Returns every non-draft message in the thread, oldest first; the result is empty, never
        // null, when the thread has none.
        return realm.where(ItemMessage.class).equalTo("threadId", threadId).notEqualTo("type", Constant.DRAFT).sort("date", Sort.ASCENDING).findAll();
    }

    public static RealmResults<ItemMessage> getAllMessageToDay(Realm realm, long threadId, long date) {
        // Same as the thread query but keeps only messages with date at or after the given value;
        // Long.MAX_VALUE leaves the upper end open.
        return realm.where(ItemMessage.class).equalTo("threadId", threadId).between("date", date, Long.MAX_VALUE).notEqualTo("type", Constant.DRAFT).sort("date", Sort.ASCENDING).findAll();
    }

    public static ItemMessage getMessageDraft(Realm realm, long threadId) {
        // Returns null when the thread has no draft; if several exist, which one comes back is not
        // fixed, since no sort is applied.
        return realm.where(ItemMessage.class).equalTo("threadId", threadId).equalTo("type", Constant.DRAFT).findFirst();
    }

    public static ItemMessage getMessage(Realm realm, long id) {
        return realm.where(ItemMessage.class).equalTo("id",  id).findFirst();
    }

    public static ItemMessage getMessage(Realm realm, long threadId, long messageId, int typeMMS) {
        return ofKind(realm.where(ItemMessage.class).equalTo("threadId", threadId).equalTo("id", messageId), typeMMS).findFirst();
    }

    /**
     * SMS and MMS ids are separate sequences, so an id names a message only together with its
     * kind: an SMS (typeMMS Constant.IS_SMS) or an MMS (any other typeMMS).
     */
    private static RealmQuery<ItemMessage> ofKind(RealmQuery<ItemMessage> query, int typeMMS) {
        return typeMMS == Constant.IS_SMS ? query.equalTo("typeMMS", Constant.IS_SMS) : query.notEqualTo("typeMMS", Constant.IS_SMS);
    }

    /** The id, negated for an MMS, so that an SMS and an MMS of the same id have different keys. */
    public static long kindId(ItemMessage itemMessage) {
        return itemMessage.realmGet$typeMMS() == Constant.IS_SMS ? itemMessage.realmGet$id() : -itemMessage.realmGet$id();
    }

    public static void delMessage(Realm realm, ItemMessage itemMessage) {
        realm.beginTransaction();
        // The object must be managed by this Realm, or deleteFromRealm fails and the transaction
        // is left open.
        itemMessage.deleteFromRealm();
        realm.commitTransaction();
    }

    public static void putMessage(Realm realm, ItemMessage itemMessage) {
        realm.beginTransaction();
        realm.copyToRealm(itemMessage);
        realm.commitTransaction();
    }

    public static void updateContentMessage(Realm realm, long id, int typeMMS, int typeNew) {
        // The type is changed only when a message of this kind with this id exists; an unknown id
        // does nothing.
        ItemMessage itemMessage = ofKind(realm.where(ItemMessage.class).equalTo("id", id), typeMMS).findFirst();
        if (itemMessage != null) {
            realm.beginTransaction();
            itemMessage.realmSet$type(typeNew);
            realm.commitTransaction();
        }
    }
}
