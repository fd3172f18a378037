/*
 * Typed wrapper over one SharedPreferences object. Reads return the stored value or the caller's
 * default, and each write or remove opens and applies its own editor.
 */
package preferences;

import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

/**
 * Key-value store over an instance's SharedPreferences.
 */
public final class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(SharedPreferences preferences) {
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        this.preferences = preferences;
    }

    public final String getString(String key, String defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        return preferences.getString(key, defaultValue);
    }

    public final long getLong(String key, long defaultValue) {
        Intrinsics.checkNotNullParameter(key, "key");
        // SharedPreferences throws ClassCastException when the key holds a value that is not a
        // long, so each key must keep one type.
        return preferences.getLong(key, defaultValue);
    }

    public final void putString(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after the write sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public final void putLong(String key, long value) {
        Intrinsics.checkNotNullParameter(key, "key");
        preferences.edit().putLong(key, value).apply();
    }

    public final void remove(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        preferences.edit().remove(key).apply();
    }
}
