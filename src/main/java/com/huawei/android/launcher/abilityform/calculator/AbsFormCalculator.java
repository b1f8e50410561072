/*
 * Holds the cell spans and the maximum degree for one form layout type. Subclasses supply spans
 * through getSpanSizeByConfig, and updateSpanXy combines them with the per-layout degree mapping.
 */
package com.huawei.android.launcher.abilityform.calculator;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

public abstract class AbsFormCalculator {
    private static final String TAG = "AbsAbilityFormCalculator";

    protected Context mContext;

    protected int mSpanX;

    protected int mSpanY;

    protected float mMaxDegree;

    protected void updateSpanXy(int formLayout) {
        int[] cellsSpan = getSpanSizeByConfig(formLayout);
        updateMaxDegreeByFormLayout(formLayout);

        // When the lookup yields {0, 0}, the spans fall back to 2x2 and the degree is forced to
        // 4.5. For example, layout 1 with a missing size resource ends at 4.5 rather than 6.
        if (cellsSpan[0] == 0 && cellsSpan[1] == 0) {
            Logger.warn(TAG, "FormLayout not found or get size resource fail!");
            mSpanX = 2;
            mSpanY = 2;
            mMaxDegree = 4.5f;
        } else {
            mSpanX = cellsSpan[0];
            mSpanY = cellsSpan[1];
        }
    }

    /**
     * Must return at least two elements, {spanX, spanY}. A result of {0, 0} marks a failed lookup.
     */
    protected abstract int[] getSpanSizeByConfig(int formLayout);

    // Maps a form layout type to its maximum degree; unknown types keep the current value
    protected void updateMaxDegreeByFormLayout(int formLayout) {
        switch (formLayout) {
            case 1:
                mMaxDegree = 6;
                break;
            case 2:
            case 5:
            case 6:
                mMaxDegree = 4.5f;
                break;
            case 3:
                mMaxDegree = 3;
                break;
            case 4:
            case 7:
                mMaxDegree = 1.5f;
                break;
            default:
                break;
        }
    }
}
