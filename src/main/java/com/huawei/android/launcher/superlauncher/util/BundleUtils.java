/*
 * Reads values from a Bundle that may hold data that cannot be unparcelled. A null Bundle or any
 * exception during the read becomes an empty Optional or the caller's default, so callers never
 * see a throw.
 */
package com.huawei.android.launcher.superlauncher.util;

import android.os.BadParcelableException;
import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class BundleUtils {
    public static Optional<String> getString(Bundle bundle, String key) {
        if (bundle == null) {
            return Optional.empty();
        }
        try {
            // A key that is absent or maps to null gives an empty Optional, the same as a failed
            // read.
            return Optional.ofNullable(bundle.getString(key));
        } catch (BadParcelableException ignore) {
            Logger.err("BundleUtils", "getString: bad parcelable");
        } catch (Exception ignore) {
            Logger.err("BundleUtils", "getString: failed");
        }
        return Optional.empty();
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        if (bundle == null) {
            return defaultValue;
        }
        try {
            // The default covers both a missing key and a null Bundle. If the read throws, the
            // catch blocks below also return it.
            return bundle.getLong(key, defaultValue);
        } catch (BadParcelableException ignore) {
            Logger.err("BundleUtils", "getString: bad parcelable");
        } catch (Exception ignore) {
            Logger.err("BundleUtils", "getString: failed");
        }
        return defaultValue;
    }
}
