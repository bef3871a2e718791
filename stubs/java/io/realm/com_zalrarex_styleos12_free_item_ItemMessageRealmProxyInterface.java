// Stand-in for the accessor interface that Realm's annotation processor generates for
// com.zalrarex.styleos12.free.item.ItemMessage (the Realm library is not served for the JVM).
package io.realm;

/**
 * The realmGet$/realmSet$ accessors of each ItemMessage field.
 */
public interface com_zalrarex_styleos12_free_item_ItemMessageRealmProxyInterface {
    String realmGet$sender();

    void realmSet$sender(String value);

    String realmGet$reciever();

    void realmSet$reciever(String value);

    String realmGet$body();

    void realmSet$body(String value);

    String realmGet$linkMMS();

    void realmSet$linkMMS(String value);

    long realmGet$date();

    void realmSet$date(long value);

    long realmGet$id();

    void realmSet$id(long value);

    long realmGet$threadId();

    void realmSet$threadId(long value);

    int realmGet$type();

    void realmSet$type(int value);

    int realmGet$typeMode();

    void realmSet$typeMode(int value);

    int realmGet$typeMMS();

    void realmSet$typeMMS(int value);

    boolean realmGet$isImage();

    void realmSet$isImage(boolean value);

    byte[] realmGet$dataMMS();

    void realmSet$dataMMS(byte[] value);
}
