/*
 * Stand-in for the vendor UI kit's seek bar (com.huawei.uikit.hwseekbar.widget.HwSeekBar): a plain
 * android.widget.SeekBar, so that layouts, findViewById casts and subclasses work.
 */
package com.huawei.uikit.hwseekbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HwSeekBar extends SeekBar {
    public HwSeekBar(Context context) {
        super(context);
    }

    public HwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
