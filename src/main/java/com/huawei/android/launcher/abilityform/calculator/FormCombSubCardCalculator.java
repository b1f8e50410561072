/*
 * Calculates the size of a sub card inside a form combination. Its span sizes for a layout type
 * come from the device resource's form-combination cell table rather than a general form size
 * lookup.
 */
package com.huawei.android.launcher.abilityform.calculator;

import android.content.Context;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.res.DeviceResource;
import com.huawei.android.launcher.res.DeviceResourceManager;

public class FormCombSubCardCalculator extends AbilityFormCalculator {
    public FormCombSubCardCalculator(Context context, int subFormLayout) {
        super(context, subFormLayout);
    }

    public FormCombSubCardCalculator(Context context, IFormLayout formLayout) {
        super(context, formLayout);
    }

    /**
     * The result goes straight to the caller from DeviceResource.getFormCombinationCell, with no
     * check or fallback added here.
     */
    @Override
    protected int[] getSpanSizeByConfig(int formLayout) {
        DeviceResource resManager = DeviceResourceManager.getDeviceResource(mContext);
        return resManager.getFormCombinationCell(formLayout);
    }
}
