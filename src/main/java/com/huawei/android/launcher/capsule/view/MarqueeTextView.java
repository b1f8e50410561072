/*
 * Text view that always reports itself as selected, so TextView marquee scrolling runs even
 * without focus.
 */
package com.huawei.android.launcher.capsule.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 跑马灯文本
 */
public class MarqueeTextView extends AppCompatTextView {
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSelected() {
        return true;
    }
}
