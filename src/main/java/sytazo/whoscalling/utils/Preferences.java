package sytazo.whoscalling.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Typed access to the default shared preferences, the same file Utils reads and writes.
 */
public class Preferences {

    /**
     * commit() writes before returning, so the next read through Utils or Preferences sees the
     * value. Keys share one file with Utils.
     */
    public static void save(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void save(Context context, String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * getLong throws ClassCastException when the key holds another type, so a key keeps one type
     * for good.
     */
    public static long get(Context context, String key, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, defaultValue);
    }
}
