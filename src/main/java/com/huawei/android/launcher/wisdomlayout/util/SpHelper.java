package com.huawei.android.launcher.wisdomlayout.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.launcher.LauncherApplication;

import java.util.Set;

/**
 * sp help util
 */
public class SpHelper {
    /**
     * write long 
     *
     * @param sharedKey    sharedKey
     * @param key             key
     * @param value          value
     */
    public static void writeLong(String sharedKey, String key, long value) {
        // Every accessor here opens the named file with MODE_PRIVATE. Writes use apply(), which
        // updates memory at once, writes to disk in the background and reports no failure. Methods
        // without a context check need getActiveInstance() to be non-null.
        Context context = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences =
               context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * get long 
     *
     * @param sharedKey        sharedKey
     * @param key             key
     * @param defaultValue          defaultValue
     * @return stored value, or defaultValue if absent
     */
    public static long getLong(String sharedKey, String key, long defaultValue) {
        Context context = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        // A key stored with another type makes this throw ClassCastException. The same holds for
        // the other getters.
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * write int 
     *
     * @param sharedKey     sharedKey
     * @param key           key
     * @param value         value
     */
    public static void writeInt(String sharedKey, String key, int value) {
        Context context = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * read int
     *
     * @param sharedKey     sharedKey
     * @param key           key
     * @param value         default value
     * @return stored value, or the default value if absent
     */
    public static int getInt(String sharedKey, String key, int value) {
        Context context = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, value);
    }

    /**
     * write boolean 
     *
     * @param sharedKey    sharedKey
     * @param key    key
     * @param value  value
     */
    public static void writeBoolean(String sharedKey, String key, Boolean value) {
        // A null file name or key, or a missing context, makes this a no-op. value must be
        // non-null, because putBoolean takes a primitive and unboxing null throws.
        if (sharedKey == null || key == null) {
            return;
        }
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * read boolean
     *
     * @param sharedKey        sharedKey
     * @param key             key
     * @param defaultValue          defaultValue
     * @return stored value, or defaultValue if absent
     */
    public static Boolean getBoolean(String sharedKey, String key, Boolean defaultValue) {
        // In these cases the result is Boolean.FALSE, not defaultValue. defaultValue must be
        // non-null whenever the key is absent, because getBoolean unboxes it.
        if (sharedKey == null || key == null) {
            return Boolean.FALSE;
        }
        Context context = LauncherApplication.getActiveInstance();
        if (context == null) {
            return Boolean.FALSE;
        }
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * write string set 
     *
     * @param sharedKey    sharedKey
     * @param key          key
     * @param value        value
     */
    public static void setStringSet(String sharedKey, String key, Set<String> value) {
        Context context = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet(key, value);
        editor.apply();
    }

    /**
     * read string set
     *
     * @param sharedKey        sharedKey
     * @param key             key
     * @param defaultValue          defaultValue
     * @return set of string
     */
    public static Set<String> getStringSet(String sharedKey, String key, Set<String> defaultValue) {
        Context context = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        // The returned set belongs to SharedPreferences and must not be modified. Copy it before
        // changing it.
        return sharedPreferences.getStringSet(key, defaultValue);
    }

    /**
     * remove
     *
     * @param sharedKey        sharedKey
     * @param key             key
     */
    public static void removeKey(String sharedKey, String key) {
        Context context = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * remove all
     *
     * @param sharedKey        sharedKey
     */
    public static void clearAll(String sharedKey) {
        Context context = LauncherApplication.getActiveInstance();
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(sharedKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in this one file only. Other preference files are untouched.
        editor.clear();
        editor.apply();
    }
}
