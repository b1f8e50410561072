package com.huawei.launcher.cust;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.os.SystemPropertiesEx;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The customised badges: the packages that the customisation (a ','-separated list in the system
 * property ro.config.launcher_badge_attentions) marks for attention. Without the list nothing is
 * customised.
 */
public final class BadgeManager {
    private static final String PROP_ATTENTIONS = "ro.config.launcher_badge_attentions";

    public static final boolean IS_CUSTOMIZED = !TextUtils.isEmpty(SystemPropertiesEx.get(PROP_ATTENTIONS, ""));

    private static BadgeManager sInstance;

    private final Set<String> mAttentions = new LinkedHashSet<>();

    private BadgeManager() {
    }

    public static synchronized BadgeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BadgeManager();
        }
        return sInstance;
    }

    /**
     * Reads the packages marked for attention again (the list may change with the boot).
     *
     * @return the packages, in the customisation's order
     */
    public synchronized Set<String> getAttentions() {
        mAttentions.clear();
        for (String pkg : Arrays.asList(SystemPropertiesEx.get(PROP_ATTENTIONS, "").split(","))) {
            if (!pkg.trim().isEmpty()) {
                mAttentions.add(pkg.trim());
            }
        }
        return mAttentions;
    }
}
