package com.huawei.android.launcher.wisdomlayout.classify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The primary categories the category layout groups apps by. Each holds app types of
 * PresetAppTypeUtils (0 to 18, 18 being games); an unknown type (-1) or one no category holds
 * belongs to OTHER. The index is the category's code in the fill-form configuration (its
 * classType attribute).
 */
public enum ClassificationType {
    SOCIAL(0, "social", 0, 1),
    ENTERTAINMENT(1, "entertainment", 3, 4, 5),
    LIFE(2, "life", 2, 6, 7, 8),
    TOOLS(3, "tools", 9, 10, 11, 12),
    LEARNING(4, "learning", 13, 14),
    HEALTH(5, "health", 15, 16, 17),
    GAME(6, "game", 18),
    OTHER(7, "other");

    private final int mIndex;
    private final String mTypeDescribe;
    private final List<Integer> mAppTypes;

    ClassificationType(int index, String typeDescribe, Integer... appTypes) {
        mIndex = index;
        mTypeDescribe = typeDescribe;
        List<Integer> types = new ArrayList<>(appTypes.length);
        Collections.addAll(types, appTypes);
        mAppTypes = Collections.unmodifiableList(types);
    }

    public int getIndex() {
        return mIndex;
    }

    public String getTypeDescribe() {
        return mTypeDescribe;
    }

    /**
     * The category that holds the app type; OTHER when none does.
     *
     * @param appType app type
     * @return the category, never null
     */
    public static ClassificationType getPrimaryType(int appType) {
        for (ClassificationType type : values()) {
            if (type.mAppTypes.contains(appType)) {
                return type;
            }
        }
        return OTHER;
    }

    /**
     * The app types the category holds.
     *
     * @param type category
     * @return its app types, empty for OTHER or null
     */
    public static List<Integer> getAppTypes(ClassificationType type) {
        return type == null ? Collections.emptyList() : type.mAppTypes;
    }

    /**
     * The category with the given index; OTHER when none has it.
     *
     * @param index index
     * @return the category, never null
     */
    public static ClassificationType getTypeByIndex(int index) {
        for (ClassificationType type : values()) {
            if (type.mIndex == index) {
                return type;
            }
        }
        return OTHER;
    }
}
