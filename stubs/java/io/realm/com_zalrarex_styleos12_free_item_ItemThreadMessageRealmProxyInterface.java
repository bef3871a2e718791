// Stand-in for the accessor interface that Realm's annotation processor generates for
// com.zalrarex.styleos12.free.item.ItemThreadMessage (the Realm library is not served for the JVM).
package io.realm;

/**
 * The realmGet$/realmSet$ accessors of each ItemThreadMessage field.
 */
public interface com_zalrarex_styleos12_free_item_ItemThreadMessageRealmProxyInterface {
    String realmGet$number();

    void realmSet$number(String value);

    String realmGet$body();

    void realmSet$body(String value);

    String realmGet$uriPhoto();

    void realmSet$uriPhoto(String value);

    String realmGet$name();

    void realmSet$name(String value);

    long realmGet$date();

    void realmSet$date(long value);

    long realmGet$threadId();

    void realmSet$threadId(long value);

    long realmGet$id();

    void realmSet$id(long value);

    int realmGet$read();

    void realmSet$read(int value);

    int realmGet$hasAttach();

    void realmSet$hasAttach(int value);

    boolean realmGet$hide();

    void realmSet$hide(boolean value);
}
