/*
 * An image button for the large template choice that shows one of two drawables depending on
 * whether it is enabled. It also describes itself to accessibility services as a button with a
 * click action.
 */
package com.huawei.android.launcher.abilityform.view.component.formcomb.workspace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageButton;

import com.huawei.android.launcher.R;

public class LargeTemplateImageButton extends AppCompatImageButton {
    public LargeTemplateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // isEnabled still returns the old state here because super.setEnabled runs afterwards, so
        // the drawable is replaced only on a real change. For example, disabling an enabled button
        // loads the disabled drawable once, and a second disable call loads nothing.
        if (isEnabled() != enabled) {
            int id = enabled ? R.drawable.form_comb_large_template_do_not_choosed
                    : R.drawable.form_comb_large_template_can_not_be_choosed;
            setImageDrawable(getContext().getDrawable(id));
        }
        super.setEnabled(enabled);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info != null) {
            info.setClassName(Button.class.getName());
            // Adding the click action lets accessibility services offer activation even though the
            // class name is reported as a plain button.
            info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        }
    }
}
