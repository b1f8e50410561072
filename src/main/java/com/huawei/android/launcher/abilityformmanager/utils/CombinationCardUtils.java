package com.huawei.android.launcher.abilityformmanager.utils;

import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;

/**
 * Tells the combination cards offered in the combination card sheet from those on the home screen.
 */
public final class CombinationCardUtils {
    private CombinationCardUtils() {
    }

    /**
     * Whether the view is a card shown inside an item of the combination card sheet.
     */
    public static boolean isCombinationManagerCard(Object view) {
        if (!(view instanceof View)) {
            return false;
        }
        for (ViewParent parent = ((View) view).getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof CombinationCardItemView) {
                return true;
            }
        }
        return false;
    }
}
