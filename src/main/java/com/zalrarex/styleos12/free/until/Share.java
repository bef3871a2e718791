/*
 * Keeps every setting in one private SharedPreferences file. Each setting has a key constant, a
 * getter that supplies the default when the key was never written, and a setter that writes with
 * apply(). Ints hold drawable ids and colour values, and the swatch list is stored as one Gson
 * JSON string.
 */
package com.zalrarex.styleos12.free.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrarex.styleos12.free.R;
import com.zalrarex.styleos12.free.constant.Constant;
import com.zalrarex.styleos12.free.item.ItemColor;

import java.util.ArrayList;

/**
 * The app's settings, kept in one SharedPreferences file. Defaults match the reset in SettingFragment.
 */
public class Share {
    /**
     * Renaming the file or any key below makes previously saved values unreachable, so the
     * defaults return.
     */
    private static final String NAME = "share_styleos12";
    private static final String ENABLE_SOUND = "enable_sound";
    private static final String ENABLE_VIBRATE = "enable_vibrate";
    private static final String ENABLE_PASS = "enable_pass";
    private static final String PASSWORD = "password";
    private static final String TEXT_SIZE = "text_size";
    private static final String BUBBLE_ME = "bubble_me";
    private static final String BUBBLE_YOU = "bubble_you";
    private static final String COLOR_TEXT_ME = "color_text_me";
    private static final String COLOR_TEXT_YOU = "color_text_you";
    private static final String ARR_COLOR = "arr_color";
    private static final String COIN = "coin";
    private static final String ACTIVITY_RUN = "activity_run";
    private static final String SOUND = "sound";
    private static final String LINK_EMOJI = "link_emoji";

    /**
     * Android caches SharedPreferences by name within the process, so every Share instance reads
     * and writes the same data.
     */
    private final SharedPreferences pref;

    public Share(Context context) {
        pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getEnableSound() {
        return pref.getBoolean(ENABLE_SOUND, true);
    }

    public void putEnableSound(boolean enable) {
        // apply() updates memory at once and writes to disk in the background, so a getter called
        // right after already sees the new value.
        pref.edit().putBoolean(ENABLE_SOUND, enable).apply();
    }

    public boolean getEnableVibrate() {
        return pref.getBoolean(ENABLE_VIBRATE, true);
    }

    public void putEnableVibrate(boolean enable) {
        pref.edit().putBoolean(ENABLE_VIBRATE, enable).apply();
    }

    /** True when the app asks for the passcode at start. */
    public boolean isEnablePass() {
        return pref.getBoolean(ENABLE_PASS, false);
    }

    public void putEnablePass(boolean enable) {
        pref.edit().putBoolean(ENABLE_PASS, enable).apply();
    }

    public String getPassword() {
        // Returns an empty string until a passcode is saved.
        return pref.getString(PASSWORD, "");
    }

    public void putPassword(String password) {
        pref.edit().putString(PASSWORD, password).apply();
    }

    /** Message text size in sp. */
    public int getTextSize() {
        // 15 sp is used until the user picks a size.
        return pref.getInt(TEXT_SIZE, 15);
    }

    public void putTextSize(int size) {
        pref.edit().putInt(TEXT_SIZE, size).apply();
    }

    /** Background drawable of own bubbles. */
    public int getBubbleMe() {
        // The stored value is a drawable resource id, for example bubble_me_2 after choosing style
        // 1 in BubbleFragment. The default equals style 0.
        return pref.getInt(BUBBLE_ME, R.drawable.bubble_me_1);
    }

    public void putBubbleMe(int res) {
        pref.edit().putInt(BUBBLE_ME, res).apply();
    }

    /** Background drawable of the other side's bubbles. */
    public int getBubbleYou() {
        return pref.getInt(BUBBLE_YOU, R.drawable.bubble_you_1);
    }

    public void putBubbleYou(int res) {
        pref.edit().putInt(BUBBLE_YOU, res).apply();
    }

    public int getColorTextMe() {
        // The defaults, WHITE here and BLACK for the other side, match BubbleFragment's style 0
        // colours.
        return pref.getInt(COLOR_TEXT_ME, Color.WHITE);
    }

    public void putColorTextMe(int color) {
        pref.edit().putInt(COLOR_TEXT_ME, color).apply();
    }

    public int getColorTextYou() {
        return pref.getInt(COLOR_TEXT_YOU, Color.BLACK);
    }

    public void putColorTextYou(int color) {
        pref.edit().putInt(COLOR_TEXT_YOU, color).apply();
    }

    /** The seven paint swatches, exactly one of them chosen. */
    public ArrayList<ItemColor> getArrColor() {
        // A null string means the list was never saved. The default seven swatches, with white
        // chosen, are built fresh on each call and not written back until putArrColor runs.
        String json = pref.getString(ARR_COLOR, null);
        if (json == null) {
            ArrayList<ItemColor> arr = new ArrayList<>();
            arr.add(new ItemColor(Color.WHITE, true));
            arr.add(new ItemColor(Color.RED, false));
            arr.add(new ItemColor(Color.rgb(255, 149, 0), false));
            arr.add(new ItemColor(Color.YELLOW, false));
            arr.add(new ItemColor(Color.GREEN, false));
            arr.add(new ItemColor(Color.BLUE, false));
            arr.add(new ItemColor(Color.MAGENTA, false));
            return arr;
        }
        // The anonymous TypeToken keeps the generic element type, which erasure would lose, so
        // Gson builds ItemColor objects.
        return new Gson().fromJson(json, new TypeToken<ArrayList<ItemColor>>() {
        }.getType());
    }

    public void putArrColor(ArrayList<ItemColor> arrColor) {
        // The whole list is serialized into one JSON string, replacing the previous one.
        pref.edit().putString(ARR_COLOR, new Gson().toJson(arrColor)).apply();
    }

    /** Coins for the bubble store; one is earned per rewarded video. */
    public int getCoin() {
        // Starts at 0 until coins are saved.
        return pref.getInt(COIN, 0);
    }

    public void putCoin(int coin) {
        pref.edit().putInt(COIN, coin).apply();
    }

    /** True while MainActivity is in the foreground (the popup then stays hidden). */
    public boolean isActivityRun() {
        return pref.getBoolean(ACTIVITY_RUN, false);
    }

    public void putActivityRun(boolean run) {
        pref.edit().putBoolean(ACTIVITY_RUN, run).apply();
    }

    /** Raw id of the notification sound; Constant.SOUND_DEFAULT is the phone's own sound. */
    public int getSound() {
        // Until a sound is chosen, Constant.SOUND_DEFAULT is returned.
        return pref.getInt(SOUND, Constant.SOUND_DEFAULT);
    }

    public void putSound(int sound) {
        pref.edit().putInt(SOUND, sound).apply();
    }

    /** Address of the emoji set list. */
    public String getLinkEmoji() {
        // Returns Constant.LINK_EMOJI until another address is stored with putLinkEmoji.
        return pref.getString(LINK_EMOJI, Constant.LINK_EMOJI);
    }

    public void putLinkEmoji(String link) {
        pref.edit().putString(LINK_EMOJI, link).apply();
    }
}
