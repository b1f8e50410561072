/*
 * Orders apps by trimmed title using a Collator for the first locale in the configuration, then by
 * flattened component name, then by user id. A null title or component counts as an empty string,
 * and a missing user counts as id 0.
 */
package com.huawei.android.launcher.drawer;

import android.content.ComponentName;
import android.content.Context;

import com.huawei.android.launcher.ShortcutInfo;

import java.text.Collator;
import java.util.Comparator;

/**
 * The order of the app list: by title in the collation of the context's language, then by
 * component, and the user's own apps before those of other profiles.
 */
public class SessionComparator {
    private final Collator mCollator;

    public SessionComparator(Context context) {
        // The collator is fixed when this object is built, so a later language change needs a new
        // SessionComparator.
        mCollator = Collator.getInstance(context.getResources().getConfiguration().getLocales().get(0));
    }

    public Comparator<ShortcutInfo> getSessionInfoComparator() {
        return (a, b) -> {
            int result = mCollator.compare(title(a), title(b));
            if (result != 0) {
                return result;
            }
            // Two apps both titled "Mail" are ordered by their "package/class" strings.
            result = component(a).compareTo(component(b));
            if (result != 0) {
                return result;
            }
            return Integer.compare(userId(a), userId(b));
        };
    }

    private static String title(ShortcutInfo info) {
        // Trimming makes " Mail" sort together with "Mail".
        return info.getTitle() == null ? "" : info.getTitle().toString().trim();
    }

    private static String component(ShortcutInfo info) {
        ComponentName cn = info.getTargetComponent();
        return cn == null ? "" : cn.flattenToString();
    }

    private static int userId(ShortcutInfo info) {
        return info.getUser() == null || info.getUser().getUser() == null ? 0 : info.getUser().getUser().getIdentifier();
    }
}
