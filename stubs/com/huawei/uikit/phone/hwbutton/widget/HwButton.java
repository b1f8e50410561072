/*
 * Stand-in for the vendor UI kit's button (com.huawei.uikit.phone.hwbutton.widget.HwButton): an
 * android.widget.Button whose auto-fitting text (shrinking down to a minimum size) uses TextView's
 * uniform auto-size.
 */
package com.huawei.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HwButton extends Button {
    private int mAutoMinTextSize;
    private int mAutoStepGranularity;
    private int mAutoUnit;

    public HwButton(Context context) {
        super(context);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets how far the text may shrink to fit (a minimum size or step of 0 turns fitting off).
     */
    public void setAutoTextInfo(int minTextSize, int stepGranularity, int unit) {
        mAutoMinTextSize = minTextSize;
        mAutoStepGranularity = stepGranularity;
        mAutoUnit = unit;
        if (minTextSize <= 0 || stepGranularity <= 0) {
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
        }
    }

    /**
     * Sets the text size, the largest one when the text shrinks to fit.
     */
    public void setAutoTextSize(int unit, float size) {
        if (mAutoMinTextSize > 0 && mAutoStepGranularity > 0 && size > mAutoMinTextSize) {
            setAutoSizeTextTypeUniformWithConfiguration(mAutoMinTextSize, Math.round(size), mAutoStepGranularity,
                    mAutoUnit);
        } else {
            setTextSize(unit, size);
        }
    }
}
