package com.huawei.android.launcher.wisdomlayout.classify;

import java.util.Arrays;

/**
 * App types that the category layout treats as one: an app of a combined type is grouped under
 * the combination's type index. Both types of a combination belong to the same category.
 */
public enum CombinedAppType {
    VIDEO_AND_MUSIC(3, 3, 4),
    HEALTH_AND_SPORTS(15, 15, 16);

    private final int mTypeIndex;
    private final int[] mAppTypes;

    CombinedAppType(int typeIndex, int... appTypes) {
        mTypeIndex = typeIndex;
        mAppTypes = appTypes;
    }

    public int getTypeIndex() {
        return mTypeIndex;
    }

    /**
     * The combination that holds the app type.
     *
     * @param appType app type
     * @return the combination, or null when the type is not combined
     */
    public static CombinedAppType getCombinedType(int appType) {
        for (CombinedAppType type : values()) {
            if (Arrays.stream(type.mAppTypes).anyMatch(value -> value == appType)) {
                return type;
            }
        }
        return null;
    }
}
