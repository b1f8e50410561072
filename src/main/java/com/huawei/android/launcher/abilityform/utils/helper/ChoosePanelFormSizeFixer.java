package com.huawei.android.launcher.abilityform.utils.helper;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;

/**
 * Keeps the cards of the combination editor's choose panel inside the sheet: a card wider than the
 * sheet's card list (its side panel on a tablet in landscape), less its row's paddings, is shrunk to that width,
 * keeping its aspect ratio, so that a swipe across the row shows it whole.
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
        View list = editSheet.findViewById(R.id.drag_view);
        View row = hostView.getParent() instanceof View ? (View) hostView.getParent() : null;
        int maxWidth = list == null || row == null ? 0 : list.getWidth() - row.getPaddingLeft() - row.getPaddingRight();
        ViewGroup.LayoutParams params = hostView.getContentView().getLayoutParams();
        if (params == null || maxWidth <= 0 || params.width <= maxWidth) {
            return;
        }
        params.height = params.height > 0 ? (int) ((long) params.height * maxWidth / params.width) : params.height;
        params.width = maxWidth;
        hostView.requestLayout();
    }
}
