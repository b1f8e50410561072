/*
 * Stand-in for the phone flavour of Huawei's UI kit page dots, com.huawei.uikit.phone.hwdotspageindicator.
 * widget.HwDotsPageIndicator: the kit's page dots.
 */
package com.huawei.uikit.phone.hwdotspageindicator.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HwDotsPageIndicator extends com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicator {
    public HwDotsPageIndicator(Context context) {
        super(context);
    }

    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
