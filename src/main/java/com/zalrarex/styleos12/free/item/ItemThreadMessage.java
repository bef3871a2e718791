/*
 * Stores one conversation summary as a Realm model that ThreadHelper looks up by threadId to
 * toggle, mark read, update or delete. The full constructor builds an unmanaged summary that
 * ThreadHelper.updateThreadMessage either merges into the stored row or copies into Realm. A
 * managed instance is a generated proxy whose realmGet$ and realmSet$ overrides reach the
 * database, so the public fields alone are not reliable there.
 */
package com.zalrarex.styleos12.free.item;

import io.realm.RealmObject;
import io.realm.com_zalrarex_styleos12_free_item_ItemThreadMessageRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class ItemThreadMessage extends RealmObject implements com_zalrarex_styleos12_free_item_ItemThreadMessageRealmProxyInterface {
    public String number, body ,uriPhoto, name;

    public long  date;

    public long threadId;

    public long id;

    /**
     * ThreadHelper.readThread writes 1 here; any other value arrives only through the constructor
     * or the copy in updateThreadMessage.
     */
    public int read;

    public int hasAttach;

    /**
     * Flipped by ThreadHelper.hideAndShow and never copied by updateThreadMessage, so an update
     * keeps the stored value.
     */
    public boolean hide;

    public ItemThreadMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public ItemThreadMessage(String number, String body, String uriPhoto, String name, long date, long threadId, long id, int read, int hasAttach, boolean hide) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Setting through realmSet$ rather than the fields lets a proxy's overriding setters
        // receive the values when this constructor runs on a proxy.
        realmSet$number(number);
        realmSet$body(body);
        realmSet$uriPhoto(uriPhoto);
        realmSet$name(name);
        realmSet$date(date);
        realmSet$threadId(threadId);
        realmSet$id(id);
        realmSet$read(read);
        realmSet$hasAttach(hasAttach);
        realmSet$hide(hide);
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public int realmGet$hasAttach() {
        return hasAttach;
    }

    @Override
    public boolean realmGet$hide() {
        return hide;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$number() {
        return number;
    }

    @Override
    public int realmGet$read() {
        return read;
    }

    @Override
    public long realmGet$threadId() {
        return threadId;
    }

    @Override
    public String realmGet$uriPhoto() {
        return uriPhoto;
    }

    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public void realmSet$hasAttach(int hasAttach) {
        this.hasAttach = hasAttach;
    }

    @Override
    public void realmSet$hide(boolean hide) {
        this.hide = hide;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }

    @Override
    public void realmSet$read(int read) {
        this.read = read;
    }

    @Override
    public void realmSet$threadId(long threadId) {
        this.threadId = threadId;
    }

    @Override
    public void realmSet$uriPhoto(String uriPhoto) {
        this.uriPhoto = uriPhoto;
    }
}
