package com.zalrarex.styleos12.free.until;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The MMS APN values (MMSC, proxy, port) that ApnUtils.initDefaultApns stores in the default
 * SharedPreferences. One instance is kept and read again on request.
 */
public class Settings {
    private static Settings settings;

    private String mmsc;
    private String mmsProxy;
    private String mmsPort;

    /**
     * A missing key reads as an empty string.
     */
    private Settings(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mmsc = pref.getString("mmsc_url", "");
        mmsProxy = pref.getString("mms_proxy", "");
        mmsPort = pref.getString("mms_port", "");
    }

    public static Settings get(Context context) {
        return get(context, false);
    }

    /** Returns the kept values, reading them again when reload is true or none are kept yet. */
    public static Settings get(Context context, boolean reload) {
        // The kept instance is replaced, not updated, so callers holding the old one keep the old
        // values. There is no synchronization.
        if (settings == null || reload) {
            settings = new Settings(context);
        }
        return settings;
    }

    public String getMmsc() {
        return mmsc;
    }

    public String getMmsProxy() {
        return mmsProxy;
    }

    public String getMmsPort() {
        return mmsPort;
    }
}
