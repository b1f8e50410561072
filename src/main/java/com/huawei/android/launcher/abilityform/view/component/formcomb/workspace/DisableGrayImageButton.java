/*
 * An image view that drops to 40% opacity while disabled and reports itself to accessibility
 * services as a button, so screen readers treat it as a clickable control.
 */
package com.huawei.android.launcher.abilityform.view.component.formcomb.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;

public class DisableGrayImageButton extends AppCompatImageView {
    public DisableGrayImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Opacity follows the flag on every call, so enabling the view again restores full
        // opacity.
        setAlpha((enabled) ? 1.0F : 0.4F);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }
        info.setClassName(Button.class.getName());
    }
}
