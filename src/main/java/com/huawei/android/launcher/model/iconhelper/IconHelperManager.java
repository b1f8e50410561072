package com.huawei.android.launcher.model.iconhelper;

import android.view.View;

import com.huawei.android.launcher.ItemInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the icon helper for a view or item: the first specific helper that takes it, else the base
 * helper, whose defaults serve every other item (folders, cards).
 */
public final class IconHelperManager {
    private static final IconHelperManager INSTANCE = new IconHelperManager();

    private final List<BaseIconHelper> mHelpers = Arrays.asList(new ShortcutIconHelper(), new WidgetIconHelper());

    private final BaseIconHelper mDefaultHelper = new BaseIconHelper() {
        @Override
        public boolean isAvailable(View view, ItemInfo itemInfo) {
            return true;
        }
    };

    private IconHelperManager() {
    }

    public static IconHelperManager get() {
        return INSTANCE;
    }

    public BaseIconHelper getIconHelper(View view, ItemInfo itemInfo) {
        for (BaseIconHelper helper : mHelpers) {
            if (helper.isAvailable(view, itemInfo)) {
                return helper;
            }
        }
        return mDefaultHelper;
    }
}
