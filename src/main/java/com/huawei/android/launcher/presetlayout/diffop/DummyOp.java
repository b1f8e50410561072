/*
 * Passes the given values through unchanged; the Optional is empty only when values is null.
 */
package com.huawei.android.launcher.presetlayout.diffop;

import android.content.ContentValues;
import android.util.AttributeSet;

import java.util.Optional;

public class DummyOp implements IDiffOp {
    @Override
    public Optional<ContentValues> handleDiffOp(ContentValues values, AttributeSet attrs,
            int spanX, int spanY, long screenId) {
        return Optional.ofNullable(values);
    }
}
