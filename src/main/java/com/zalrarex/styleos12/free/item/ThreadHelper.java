/*
 * Changes stored conversation summaries in Realm, each change inside a write transaction. Rows are
 * found by threadId; updateThreadMessage refreshes a stored summary or inserts a new one, and
 * updateAllContact refreshes every summary's name and photo from the phone's contact lookup.
 */
package com.zalrarex.styleos12.free.item;

import android.content.Context;

import com.zalrarex.styleos12.free.until.GetSMSInPhone;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class ThreadHelper  {
    public static void hideAndShow(Realm realm, ItemThreadMessage itemThreadMessage) {
        // The transaction opens before the null check, so a null item still commits an empty
        // transaction; each call inverts hide, so two calls restore it.
        realm.beginTransaction();
        if (itemThreadMessage != null) itemThreadMessage.realmSet$hide(!itemThreadMessage.realmGet$hide());
        realm.commitTransaction();
    }

    public static void delThread(Realm realm, ItemThreadMessage itemThreadMessage) {
        realm.beginTransaction();
        if (itemThreadMessage != null) itemThreadMessage.deleteFromRealm();
        realm.commitTransaction();
    }

    public static void delThread(Realm realm, RealmResults<ItemThreadMessage> data, ArrayList<Long> list) {
        realm.beginTransaction();
        // Each id is matched by threadId and only the first match is deleted because of the break;
        // an unmatched id is skipped, and a null id throws on unboxing.
        for (Long id : list) {
            for (ItemThreadMessage itemThreadMessage : data) {
                if (itemThreadMessage.realmGet$threadId() == id) {
                    itemThreadMessage.deleteFromRealm();
                    break;
                }
            }
        }
        realm.commitTransaction();
    }

    public static void readThread(Realm realm, ItemThreadMessage itemThreadMessage) {
        realm.beginTransaction();
        if (itemThreadMessage != null) itemThreadMessage.realmSet$read(1);
        realm.commitTransaction();
    }

    public static void updateThreadMessage(Realm realm, ItemThreadMessage itemThreadMessage) {
        // When a row exists, only body, date, read and hasAttach are overwritten, so name, number,
        // photo, hide and id keep their stored values.
        ItemThreadMessage item = realm.where(ItemThreadMessage.class).equalTo("threadId", itemThreadMessage.realmGet$threadId()).findFirst();
        if (item != null) {
            realm.beginTransaction();
            item.realmSet$body(itemThreadMessage.realmGet$body());
            item.realmSet$date(itemThreadMessage.realmGet$date());
            item.realmSet$read(itemThreadMessage.realmGet$read());
            item.realmSet$hasAttach(itemThreadMessage.realmGet$hasAttach());
            realm.commitTransaction();
        } else {
            putThreadMessage(realm, itemThreadMessage);
        }
    }

    private static void putThreadMessage(Realm realm, ItemThreadMessage itemThreadMessage) {
        realm.beginTransaction();
        // copyToRealm stores a managed copy; the argument stays unmanaged, so later changes to it
        // are not saved.
        realm.copyToRealm(itemThreadMessage);
        realm.commitTransaction();
    }

    public static void updateAllContact(Realm realm, Context context) {
        RealmResults<ItemThreadMessage> results = realm.where(ItemThreadMessage.class).findAll();
        // All rows are rewritten in one transaction and commit together; data[0] becomes the name
        // and data[1] the photo URI.
        realm.beginTransaction();
        for (ItemThreadMessage itemThreadMessage : results) {
            String[] data = GetSMSInPhone.getNamePhoto(context, itemThreadMessage.realmGet$number());
            itemThreadMessage.realmSet$name(data[0]);
            itemThreadMessage.realmSet$uriPhoto(data[1]);
        }
        realm.commitTransaction();
    }

    /**
     * Returns null when no summary has this threadId.
     */
    public static ItemThreadMessage getThreadMessage(Realm realm, long threadId) {
        return realm.where(ItemThreadMessage.class).equalTo("threadId", threadId).findFirst();
    }
}
