/*
 * An image button for the medium template choice that keeps its own enabled flag and swaps between
 * two drawables when that flag changes. It reports itself to accessibility services as a button
 * with a click action.
 */
package com.huawei.android.launcher.abilityform.view.component.formcomb.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;

import com.huawei.android.launcher.R;

public class MediumTemplateImageButton extends AppCompatImageButton {
    /**
     * Holds the enabled state that isEnabled reports; it starts as true in the constructor.
     */
    private boolean isEnableStatus;

    public MediumTemplateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        isEnableStatus = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // isEnabled reads isEnableStatus, so this compares against the previous value before the
        // field is updated below. A drawable is loaded only when the value actually flips.
        if (isEnabled() != enabled) {
            int id = enabled ? R.drawable.form_comb_medium_template_do_not_choosed
                    : R.drawable.form_comb_medium_template_can_not_be_choosed;
            setImageDrawable(getContext().getDrawable(id));
        }

        // The state is kept only in this field, because super.setEnabled is never called. The
        // underlying View's own enabled flag therefore stays as it was.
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
     * Reports the field rather than the View's flag, so callers see the state last passed to
     * setEnabled.
     */
    @Override
    public boolean isEnabled() {
        return isEnableStatus;
    }
}
