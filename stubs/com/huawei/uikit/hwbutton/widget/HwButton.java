/*
 * Stand-in for the vendor UI kit's base button (com.huawei.uikit.hwbutton.widget.HwButton): the kit's
 * text view (HwTextView) in the platform's button style.
 */
package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.uikit.hwtextview.widget.HwTextView;

public class HwButton extends HwTextView {
    public HwButton(Context context) {
        this(context, null);
    }

    public HwButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }
}
