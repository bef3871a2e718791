package com.zalrarex.styleos12.free.item;

/**
 * Holds one phone contact: its display name and phone number. Sent between screens as Gson.
 */
public class ItemContact {
    private String name;
    private String number;

    /**
     * getAllContact passes the number as name when a contact has none.
     */
    public ItemContact(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
