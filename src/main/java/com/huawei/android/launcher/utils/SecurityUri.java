package com.huawei.android.launcher.utils;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Reads parts of a uri that another app handed in, without letting a malformed uri throw.
 */
public final class SecurityUri {
    private static final String TAG = "SecurityUri";

    private SecurityUri() {
    }

    /**
     * The decoded path segments of the uri; an empty list for null or a uri that cannot be read.
     */
    public static List<String> getPathSegments(Uri uri) {
        if (uri == null) {
            return Collections.emptyList();
        }
        try {
            List<String> segments = uri.getPathSegments();
            return segments == null ? Collections.emptyList() : segments;
        } catch (RuntimeException e) {
            Logger.warn(TAG, "getPathSegments failed: " + e.getClass().getSimpleName());
            return Collections.emptyList();
        }
    }
}
