/*
 * Holds one store entry as an int image value with a chosen flag that always starts false and
 * changes only through setChoose.
 */
package com.zalrarex.styleos12.free.item;

public class ItemStore {
    private int image;
    private boolean isChoose;

    public ItemStore(int image) {
        this.image = image;
        isChoose = false;
    }

    public int getImage() {
        return image;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
