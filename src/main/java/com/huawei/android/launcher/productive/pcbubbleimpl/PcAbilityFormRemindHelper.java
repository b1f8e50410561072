package com.huawei.android.launcher.productive.pcbubbleimpl;

import android.graphics.Canvas;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.abilityform.AbilityFormRemindHelper;

/**
 * Pc ability form remind helper.
 */
public class PcAbilityFormRemindHelper extends AbilityFormRemindHelper {
    /**
     * draw remind line.
     *
     * @param btv the BubbleTextView.
     * @param canvas the canvas.
     */
    @Override
    public void drawRemindLine(BubbleTextView btv, Canvas canvas) {

    }
}
