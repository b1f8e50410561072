/*
 * Ranks each group by its title against two strings read from resources once in the constructor,
 * and sorts by rank before name, so only groups of the same rank reach the widget-name ordering.
 */
package com.huawei.android.launcher.abilityform.utils.comparator;

import android.content.Context;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;

import java.util.Comparator;

/**
 * Orders the app groups of the shortcut list: the system group first, then the apps by name, the
 * group of other apps last.
 */
public class ShortcutAppNameComparator implements Comparator<BaseRecyclerViewItem> {
    private final String mSystemTitle;

    private final String mOtherAppsTitle;

    private final AppNameComparator mNameComparator = new AppNameComparator();

    public ShortcutAppNameComparator(Context context) {
        mSystemTitle = context.getString(R.string.form_combination_system);
        mOtherAppsTitle = context.getString(R.string.other_apps);
    }

    @Override
    public int compare(BaseRecyclerViewItem first, BaseRecyclerViewItem second) {
        // Example: a system group gets rank 0 and an app gets rank 1, so compare returns a
        // negative value and the system group comes first.
        int rankFirst = rank(first.getAppTitle());
        int rankSecond = rank(second.getAppTitle());
        if (rankFirst != rankSecond) {
            return Integer.compare(rankFirst, rankSecond);
        }
        return mNameComparator.compare(first.getAppTitle(), second.getAppTitle());
    }

    /**
     * A null title matches neither string and ranks 1, among the named apps.
     */
    private int rank(String title) {
        if (mSystemTitle.equals(title)) {
            return 0;
        }
        return mOtherAppsTitle.equals(title) ? 2 : 1;
    }
}
