package com.huawei.ohos.collaboration;

import android.net.Uri;

/**
 * Constant class provided to callers of the Service for querying public constants.
 */
public final class CollaborationContract {
    /**
     * Define the Authority URI for CollaborationProvider data providers.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.huawei.ohos.collaboration");

    /**
     * Define the URI for accessing application status data.
     */
    public static final Uri APP_STATE_CONTENT_URI;

    static {
        Uri.withAppendedPath(AUTHORITY_URI, "session");
        APP_STATE_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "app_state");
        Uri.withAppendedPath(AUTHORITY_URI, "display_id");
    }
}
