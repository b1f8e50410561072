package com.huawei.android.launcher.presetlayout.diffop;

import android.content.ContentValues;
import android.util.AttributeSet;

import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Implements diff op based from type in xml
 */
public interface IDiffOp {
    /**
     * Handle different op based from type in xml
     *
     * @param values the values for add to db
     * @param attrs the xml attribute set
     * @param spanX span in x axis
     * @param spanY span in y axis
     * @param screenId the add item screen id
     * @return the optional object of values
     */
    default Optional<ContentValues> handleDiffOp(ContentValues values, AttributeSet attrs,
            int spanX, int spanY, long screenId) {
        // This default rejects every item, so an op that does not override it adds nothing.
        return Optional.empty();
    }

    /**
     * Set current item container for op
     *
     * @param container item container
     */
    default void setContainer(long container) {
        // This default only logs and ignores the container; BaseDiffOp overrides it to keep the
        // value.
        Logger.verbose("setContainer");
    }
}
