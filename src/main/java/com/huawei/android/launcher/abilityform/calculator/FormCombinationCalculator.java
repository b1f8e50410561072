/*
 * Form combination calculator that adds a top padding offset. Nothing in this class assigns the
 * offset after its initial 0, so getPaddingTopOffset returns 0.
 */
package com.huawei.android.launcher.abilityform.calculator;

import android.content.Context;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.IFormLayout;

public class FormCombinationCalculator extends AbilityFormCalculator {
    private int mPaddingTopOffset = 0;

    public FormCombinationCalculator(Context context, int formLayout) {
        super(context, formLayout);
    }

    public FormCombinationCalculator(Context context, IFormLayout formLayout) {
        super(context, formLayout);
    }

    public int getPaddingTopOffset() {
        return mPaddingTopOffset;
    }
}
