/*
 * Loads fonts from file paths and caches one Typeface per path, so each file is read only once.
 */
package com.huawei.android.launcher.powersavemode;

import android.graphics.Typeface;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Typefaces {
    public static final String SLIM_FONT_FILE = "/system/fonts/slim.ttf";

    private static final String TAG = "Typefaces";

    private static final Map<String, Typeface> CACHE = new ConcurrentHashMap<>(8);

    private Typefaces() {
    }

    /**
     * Synchronized so that concurrent first calls load a path only once. A failed load caches
     * nothing and returns null, so later calls retry.
     */
    public static synchronized Typeface get(String assetalias) {
        if (!CACHE.containsKey(assetalias)) {
            try {
                Typeface typeface = Typeface.createFromFile(assetalias);
                CACHE.put(assetalias, typeface);
            } catch (Exception e) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "Could not get typeface %s", assetalias));
                return null;
            }
        }
        return CACHE.get(assetalias);
    }
}
