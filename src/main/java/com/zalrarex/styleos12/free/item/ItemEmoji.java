/*
 * Holds one emoji entry as three strings fixed at construction, plus a chosen flag that is the
 * only value changeable afterwards.
 */
package com.zalrarex.styleos12.free.item;

public class ItemEmoji {
    private String image_thumb_theme;
    private String name_emoji;
    private String link_file_data;
    private boolean choose;

    public ItemEmoji(String image_thumb_theme, String name_emoji, String link_file_data, boolean choose) {
        this.image_thumb_theme = image_thumb_theme;
        this.name_emoji = name_emoji;
        this.link_file_data = link_file_data;
        this.choose = choose;
    }

    /**
     * Only this entry's flag changes; nothing here clears the flag on other entries, so any
     * single-selection rule lives with the caller.
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
    }

    public String getImage_thumb_theme() {
        return image_thumb_theme;
    }

    public String getName_emoji() {
        return name_emoji;
    }

    public String getLink_file_data() {
        return link_file_data;
    }

    public boolean isChoose() {
        return choose;
    }
}
