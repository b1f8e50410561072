/*
 * Stand-in for the vendor UI kit's button (com.huawei.uikit.phone.hwbutton.widget.HwButton): the kit's
 * text view (HwTextView) in the platform's button style, whose text shrinks to fit. By default it
 * shrinks as HwTextView does; setAutoTextInfo sets its own minimum size and step.
 */
package com.huawei.uikit.phone.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.uikit.hwtextview.widget.HwTextView;

public class HwButton extends HwTextView {
    private int mAutoMinTextSize;
    private int mAutoStepGranularity;
    private int mAutoUnit;

    public HwButton(Context context) {
        this(context, null);
    }

    public HwButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the smallest size and the step the text shrinks by; 0 for either goes back to the
     * kit's default shrinking.
     */
    public void setAutoTextInfo(int minTextSize, int stepGranularity, int unit) {
        mAutoMinTextSize = minTextSize;
        mAutoStepGranularity = stepGranularity;
        mAutoUnit = unit;
    }

    /**
     * Sets the text size, the largest one when the text shrinks to fit.
     */
    @Override
    public void setAutoTextSize(int unit, float size) {
        if (mAutoMinTextSize > 0 && mAutoStepGranularity > 0 && size > mAutoMinTextSize) {
            setAutoSizeTextTypeUniformWithConfiguration(mAutoMinTextSize, Math.round(size), mAutoStepGranularity,
                    mAutoUnit);
        } else {
            super.setAutoTextSize(unit, size);
        }
    }
}
