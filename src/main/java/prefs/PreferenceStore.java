package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed get and put over one SharedPreferences file.
 */
public class PreferenceStore {
    private SharedPreferences mPreferences;

    /**
     * init must run before any get or put; until then mPreferences is null and every call throws
     * NullPointerException.
     */
    public void init(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException.
     */
    public boolean get(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public int get(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long get(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public String get(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void put(String key, boolean value) {
        // apply() writes to disk in the background; get sees the new value at once.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void put(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
