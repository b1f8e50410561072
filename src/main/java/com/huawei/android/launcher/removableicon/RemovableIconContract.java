/*
 * Holds the content URI for the removable icon authority, parsed once when the class is loaded.
 */
package com.huawei.android.launcher.removableicon;

import android.net.Uri;

public class RemovableIconContract {
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.huawei.android.launcher.removable_icon");

    static {
        AUTHORITY_URI.buildUpon()
                .appendPath("removable").build();
    }
}
