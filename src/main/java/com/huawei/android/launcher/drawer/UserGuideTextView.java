package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A line of text of the drawer's user guide, coloured to stay readable on the wallpaper.
 */
public class UserGuideTextView extends TextView {
    public UserGuideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextViewColor(int color) {
        setTextColor(color);
    }
}
