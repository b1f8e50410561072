package com.huawei.android.launcher.shortcuts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.huawei.android.launcher.BubbleTextView;

/**
 * The label of a deep shortcut row in the popup. It keeps the shortcut's icon (getIcon) but does
 * not draw it: the row's icon view shows it beside the label.
 */
public class DeepShortcutTextView extends BubbleTextView {
    public DeepShortcutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyCompoundDrawables(Drawable icon) {
        // The icon is shown by the row's icon view, not on the label.
    }
}
