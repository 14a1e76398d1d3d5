/*
 * Reads, from the app's default shared preferences, how many forms have been filled; nothing in
 * this class writes that count.
 */
package com.quatalor.core.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App counters kept in the default shared preferences.
 */
public class AppPreferenceStore {
    public static final String PREF_KEY_FORMS_FILLED = "com_quatalor_forms_filled_count";

    private final SharedPreferences preferences;

    public AppPreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getCountOfFormsFilled() {
        // Returns 0 until some code has stored a value under this key.
        return preferences.getInt(PREF_KEY_FORMS_FILLED, 0);
    }
}
