/*
 * Holds one sound entry: a name and int id fixed at construction, plus play and chosen flags that
 * stay mutable so a list can mark which sound is playing or selected.
 */
package com.zalrarex.styleos12.free.item;

public class ItemSound {
    private String name;
    private int id;
    private boolean play, choose;

    public ItemSound(String name, int id, boolean play, boolean choose) {
        this.name = name;
        this.id = id;
        this.play = play;
        this.choose = choose;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public boolean isPlay() {
        return play;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
