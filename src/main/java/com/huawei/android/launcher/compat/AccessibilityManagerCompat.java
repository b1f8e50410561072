package com.huawei.android.launcher.compat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Accessibility manager compat
 *
 */
public class AccessibilityManagerCompat {
    /**
     * Check accessibility enabled or not
     *
     * @param context context
     * @return true: enabled; false: disabled
     */
    public static boolean isAccessibilityEnabled(Context context) {
        // Reports false instead of throwing when there is no context or no manager.
        AccessibilityManager accessibilityManager = getManager(context);
        if (accessibilityManager == null) {
            return false;
        }
        return accessibilityManager.isEnabled();
    }

    /**
     * Get accessibility manager
     *
     * @param context context
     * @return accessibility manager, or null if context is null
     */
    public static AccessibilityManager getManager(Context context) {
        // A null context yields null. Callers must check the result.
        if (context == null) {
            return null;
        }
        return context.getSystemService(AccessibilityManager.class);
    }

    /**
     * Check is observed event type or not
     *
     * @param context context
     * @return true: observed; false: not observed
     */
    public static boolean isObservedEventType(Context context) {
        // Currently this is the same as the accessibility-enabled check. No per-event-type
        // filtering is applied.
        return isAccessibilityEnabled(context);
    }

    /**
     * Send custom accessibility event
     *
     * @param view                View
     * @param accessibilityEvent  accessibility event type
     * @param accessibilityString accessibility String
     */
    public static void sendCustomAccessibilityEvent(View view, int accessibilityEvent,
        String accessibilityString) {
        // Nothing is built when accessibility is off, or when there is no view to describe the
        // event.
        if (view == null || !isObservedEventType(view.getContext())) {
            return;
        }

        AccessibilityEvent event = AccessibilityEvent.obtain(accessibilityEvent);
        // Fills in the source view's details before the custom text is appended.
        view.onInitializeAccessibilityEvent(event);
        // Null or empty text is not added. The event is still sent with the view's own details.
        if (!TextUtils.isEmpty(accessibilityString)) {
            event.getText().add(accessibilityString);
        }

        // Looked up again from the view's context before sending. A missing manager drops the
        // event.
        AccessibilityManager accessibilityManager = getManager(view.getContext());
        if (accessibilityManager == null) {
            return;
        }
        accessibilityManager.sendAccessibilityEvent(event);
    }
}
