/*
 * Stores one SMS or MMS message as a Realm model that MessageHelper queries by threadId, id, date,
 * type and typeMMS. A managed instance is a generated proxy subclass whose realmGet$ and realmSet$
 * overrides read and write the database, while the public fields only carry values for an
 * unmanaged instance, so code working on managed objects should go through the accessors.
 */
package com.zalrarex.styleos12.free.item;

import io.realm.RealmObject;
import io.realm.com_zalrarex_styleos12_free_item_ItemMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ItemMessage extends RealmObject implements com_zalrarex_styleos12_free_item_ItemMessageRealmProxyInterface {
    /*
    Type:
    1 => Received
    2 => Sent
     */

    public String sender, reciever, body, linkMMS;
    /**
     * MessageHelper.getAllMessageToDay compares this against a lower bound, and a thread's
     * messages are sorted ascending by it.
     */
    public long date;
    /**
     * Not unique by itself: MessageHelper matches it together with typeMMS, and kindId negates it
     * for any non-SMS kind.
     */
    public long id;
    public long threadId;
    public int type;
    public int typeMode;
    /**
     * Equal to Constant.IS_SMS for an SMS; MessageHelper treats every other value as an MMS.
     */
    public int typeMMS;
    public boolean isImage;
    public byte[] dataMMS;

    public ItemMessage() {
        // True only for a generated proxy instance; injecting the object context binds it to the
        // Realm creating it, while a plain new ItemMessage() stays unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public byte[] realmGet$dataMMS() {
        return dataMMS;
    }

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isImage() {
        return isImage;
    }

    @Override
    public String realmGet$linkMMS() {
        return linkMMS;
    }

    @Override
    public String realmGet$reciever() {
        return reciever;
    }

    @Override
    public String realmGet$sender() {
        return sender;
    }

    @Override
    public long realmGet$threadId() {
        return threadId;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public int realmGet$typeMMS() {
        return typeMMS;
    }

    @Override
    public int realmGet$typeMode() {
        return typeMode;
    }

    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }

    @Override
    public void realmSet$dataMMS(byte[] dataMMS) {
        this.dataMMS = dataMMS;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isImage(boolean isImage) {
        this.isImage = isImage;
    }

    @Override
    public void realmSet$linkMMS(String linkMMS) {
        this.linkMMS = linkMMS;
    }

    @Override
    public void realmSet$reciever(String reciever) {
        this.reciever = reciever;
    }

    @Override
    public void realmSet$sender(String sender) {
        this.sender = sender;
    }

    @Override
    public void realmSet$threadId(long threadId) {
        this.threadId = threadId;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }

    @Override
    public void realmSet$typeMMS(int typeMMS) {
        this.typeMMS = typeMMS;
    }

    @Override
    public void realmSet$typeMode(int typeMode) {
        this.typeMode = typeMode;
    }
}
