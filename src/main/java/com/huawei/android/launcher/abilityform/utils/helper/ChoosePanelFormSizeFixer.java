package com.huawei.android.launcher.abilityform.utils.helper;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;

/**
 * Keeps the cards of the combination editor's choose panel inside the sheet: a card wider than the
 * sheet's content is shrunk to that width, keeping its aspect ratio.
 */
public final class ChoosePanelFormSizeFixer {
    private ChoosePanelFormSizeFixer() {
    }

    public static void ensureFormsNotOutside(FormCombinationParentEditSheet editSheet, ViewGroup cardsLayout) {
        if (editSheet == null || cardsLayout == null) {
            return;
        }
        for (int i = 0; i < cardsLayout.getChildCount(); i++) {
            View child = cardsLayout.getChildAt(i);
            if (child instanceof AbilityFormHostView) {
                ensureFormsNotOutsideWhileTemplateChanged(editSheet, (AbilityFormHostView) child);
            }
        }
    }

    public static void ensureFormsNotOutsideWhileTemplateChanged(FormCombinationParentEditSheet editSheet,
            AbilityFormHostView hostView) {
        if (editSheet == null || hostView == null || hostView.getContentView() == null) {
            return;
        }
        int maxWidth = editSheet.getWidth() - editSheet.getPaddingLeft() - editSheet.getPaddingRight();
        ViewGroup.LayoutParams params = hostView.getContentView().getLayoutParams();
        if (params == null || maxWidth <= 0 || params.width <= maxWidth) {
            return;
        }
        params.height = params.height > 0 ? (int) ((long) params.height * maxWidth / params.width) : params.height;
        params.width = maxWidth;
        hostView.requestLayout();
    }
}
