package com.huawei.android.launcher.drawer;

import android.text.TextUtils;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.utils.search.AllAppsSearch;

import java.util.Locale;

/**
 * Whether an app answers a search: its title holds the query, ignoring case, or its title's
 * pinyin does.
 */
public final class DefaultAppSearchAlgorithm {
    private DefaultAppSearchAlgorithm() {
    }

    public static boolean matches(ShortcutInfo info, String query) {
        if (info == null || info.getTitle() == null || TextUtils.isEmpty(query)) {
            return false;
        }
        String title = info.getTitle().toString();
        String trimmedQuery = query.trim();
        return title.toLowerCase(Locale.getDefault()).contains(trimmedQuery.toLowerCase(Locale.getDefault()))
                || AllAppsSearch.isMatchPinyin(title, trimmedQuery);
    }
}
