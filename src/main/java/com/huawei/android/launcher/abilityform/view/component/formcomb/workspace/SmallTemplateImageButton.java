/*
 * An image button for the small template choice that keeps its own enabled flag and switches
 * between two drawables when that flag changes. It reports itself to accessibility services as a
 * clickable button.
 */
package com.huawei.android.launcher.abilityform.view.component.formcomb.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;

import com.huawei.android.launcher.R;

public class SmallTemplateImageButton extends AppCompatImageButton {
    /**
     * Stores the state reported by isEnabled and starts as true, so the first setEnabled(true)
     * loads no drawable.
     */
    private boolean isEnableStatus;

    public SmallTemplateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        isEnableStatus = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The old value comes from the overridden isEnabled, so a drawable is loaded only when the
        // requested state differs from the stored one.
        if (isEnabled() != enabled) {
            int id = enabled ? R.drawable.form_comb_small_template_do_not_choosed
                    : R.drawable.form_comb_small_template_can_not_be_choosed;
            setImageDrawable(getContext().getDrawable(id));
        }
        // Only this field changes; super.setEnabled is not called, so View-level enabled handling
        // does not see the update.
        isEnableStatus = enabled;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }
        info.setClassName(Button.class.getName());
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
    }

    /**
     * Returns the field that setEnabled maintains instead of the View's own flag.
     */
    @Override
    public boolean isEnabled() {
        return isEnableStatus;
    }
}
