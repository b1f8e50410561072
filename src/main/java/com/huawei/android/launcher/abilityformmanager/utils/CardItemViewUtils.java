package com.huawei.android.launcher.abilityformmanager.utils;

import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.abilityformmanager.view.CardItemView;

/**
 * Tells the cards recommended in the service card sheet from those on the home screen.
 */
public final class CardItemViewUtils {
    private CardItemViewUtils() {
    }

    /**
     * Whether the view is a card shown inside an item of the service card sheet.
     */
    public static boolean isRecommendCardInCardItemView(View view) {
        for (ViewParent parent = view == null ? null : view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof CardItemView) {
                return true;
            }
        }
        return false;
    }
}
