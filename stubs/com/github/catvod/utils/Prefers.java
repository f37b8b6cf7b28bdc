// Stand-in for the catvod utility library (not served by any registry): the app's settings,
// read from its default SharedPreferences.
package com.github.catvod.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rensanix.android.tv.App;

public class Prefers {

    private static SharedPreferences get() {
        return PreferenceManager.getDefaultSharedPreferences(App.get());
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return get().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return get().getInt(key, defValue);
    }

    public static String getString(String key) {
        return get().getString(key, "");
    }
}
