/*
 * Holds one color value as an int together with a chosen flag; both can be changed after creation
 * through their setters.
 */
package com.zalrarex.styleos12.free.item;

public class ItemColor {
    private int color;
    private boolean choose;

    public ItemColor(int color, boolean choose) {
        this.color = color;
        this.choose = choose;
    }

    public int getColor() {
        return color;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
