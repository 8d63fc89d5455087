/*
 * Keeps a single wrapper around the app's default SharedPreferences. Reads pass straight through
 * with the caller's default. Writes go through put, which picks the typed editor call from the
 * value's runtime type and applies the edit.
 */
package com.zalrotro.korea.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalrotro.korea.App;

public class PrefStore {

    /**
     * Created eagerly when the class loads, which calls App.getContext(); that context must
     * already exist the first time any prefs class is touched.
     */
    private static PrefStore instance = new PrefStore();
    private SharedPreferences prefs = null;
    private static final Object lock = new Object();

    public static PrefStore getInstance() {
        return instance;
    }

    private PrefStore() {
        this.prefs = PreferenceManager
                .getDefaultSharedPreferences(App.getContext());
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean put(String key, Object value) {
        // Only writes are serialized on this lock; reads go to SharedPreferences without it.
        synchronized (lock) {
            SharedPreferences.Editor editor = this.prefs.edit();

            if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            } else if (value instanceof String) {
                // Any other type, or null, matches no branch. The edit is then applied with no
                // change, and true is still returned.
                editor.putString(key, (String) value);
            }

            // apply() updates the in-memory values at once and writes to disk in the background
            // without reporting failure, which is why this method always returns true.
            editor.apply();

            return true;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
