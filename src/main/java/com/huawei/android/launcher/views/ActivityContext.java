package com.huawei.android.launcher.views;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Wrapper class for an Activity. Used to unify functionality between Launcher
 * and its subclasses.
 *
 */
public interface ActivityContext {

    /**
     * Return the context as ActivityContext, unwrapping ContextThemeWrapper base contexts.
     * @param context the context to look up.
     * @return returns ActivityContext.
     */
    static ActivityContext lookupContext(Context context) {
        // Unwraps ContextThemeWrapper layers only. Any other context that is not an
        // ActivityContext, including other ContextWrapper types, ends in IllegalArgumentException.
        if (context instanceof ActivityContext) {
            return (ActivityContext) context;
        } else if (context instanceof ContextThemeWrapper) {
            return lookupContext(((ContextThemeWrapper) context).getBaseContext());
        }
        throw new IllegalArgumentException("Cannot find ActivityContext in parent tree");
    }

    /**
     * Finish ActionMode.
     * @return returns true if it is successfully finished.
     */
    default boolean finishAutoCancelActionMode() {
        return false;
    }

    /**
     * Returns DragLayer.
     * @return returns dragLayer.
     */
    BaseDragLayer getDragLayer();

}
