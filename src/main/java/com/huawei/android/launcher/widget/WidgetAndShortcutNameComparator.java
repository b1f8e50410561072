/*
 * Sorts widget provider infos and shortcut resolve infos by their labels, compared by a Collator
 * for the default locale. Each item's label is loaded through the package manager on its first
 * comparison and kept in a map keyed by the item, so a sort loads it once. Other object types and
 * items without a label sort as an empty string.
 */
package com.huawei.android.launcher.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.pm.PackageManager;

import com.huawei.android.launcher.ResolveInfoUserCompat;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Orders the widget sheet's widgets (provider infos) and shortcut activities by their names, in
 * the order of the current language. Names are loaded once per item.
 */
public class WidgetAndShortcutNameComparator implements Comparator<Object> {
    private final PackageManager mPackageManager;
    /**
     * Grows with every distinct item compared and is never cleared, so one comparator serves one
     * set of items.
     */
    private final Map<Object, String> mLabelCache = new HashMap<>();
    private final Collator mCollator = Collator.getInstance();

    public WidgetAndShortcutNameComparator(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    @Override
    public int compare(Object first, Object second) {
        return mCollator.compare(getLabel(first), getLabel(second));
    }

    private String getLabel(Object item) {
        return mLabelCache.computeIfAbsent(item, key -> {
            CharSequence label = null;
            if (key instanceof AppWidgetProviderInfo) {
                label = ((AppWidgetProviderInfo) key).loadLabel(mPackageManager);
            } else if (key instanceof ResolveInfoUserCompat) {
                label = ((ResolveInfoUserCompat) key).mResolveInfo.loadLabel(mPackageManager);
            }
            // Trimming keeps leading spaces in a label from moving it to the front of the order.
            return label == null ? "" : label.toString().trim();
        });
    }
}
