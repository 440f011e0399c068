// Stand-in for Tencent's MMKV key-value store: the served artifact needs a JNI library that
// does not load on the JVM. Keeps the same values by handing on to Android's SharedPreferences,
// so they last across restarts. As in MMKV, reading a key under another type than it was
// written with gives no exception; here it gives the default value.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class MMKV {
    private static Context appContext;
    private static MMKV defaultInstance;

    /** The store of the context given last to initialize, as MMKV keeps one store per process. */
    private SharedPreferences prefs() {
        return appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE);
    }

    /**
     * Real MMKV.initialize returns the root directory of its store. This one returns nothing and
     * only keeps the application context.
     */
    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultInstance = null;
    }

    public static MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("MMKV.initialize must be called first");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV();
        }
        return defaultInstance;
    }

    /** Nothing here expires, so these are all the keys. */
    public String[] allNonExpireKeys() {
        Set<String> keys = prefs().getAll().keySet();
        return keys.toArray(new String[0]);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return prefs().getBoolean(key, defaultValue);
        } catch (ClassCastException storedAsOtherType) {
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return prefs().getInt(key, defaultValue);
        } catch (ClassCastException storedAsOtherType) {
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            return prefs().getString(key, defaultValue);
        } catch (ClassCastException storedAsOtherType) {
            return defaultValue;
        }
    }

    /**
     * In MMKV the put methods return the store as a SharedPreferences.Editor so that calls can
     * chain. These return nothing.
     */
    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
