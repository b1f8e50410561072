/*
 * Stand-in for the vendor UI kit's text view (com.huawei.uikit.hwtextview.widget.HwTextView): an
 * android.widget.TextView whose "auto" text size is the size it starts from and shrinks from
 * (uniform auto-sizing, down to a fixed minimum) when the text does not fit.
 */
package com.huawei.uikit.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class HwTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 9f;

    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAutoTextSize(int unit, float size) {
        int maxPx = Math.round(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
        int minPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        if (maxPx <= minPx) {
            setAutoSizeTextTypeWithDefaults(AUTO_SIZE_TEXT_TYPE_NONE);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxPx);
            return;
        }
        setAutoSizeTextTypeUniformWithConfiguration(minPx, maxPx, 1, TypedValue.COMPLEX_UNIT_PX);
    }
}
