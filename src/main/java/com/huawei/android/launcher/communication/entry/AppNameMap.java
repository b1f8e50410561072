package com.huawei.android.launcher.communication.entry;

import androidx.annotation.IntDef;

import com.huawei.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AppNameMap which contain super launcher support package name list.
 */
public class AppNameMap {
    /**
     * list type which force landscape
     */
    public static final int FORCE_LAND = 1;

    /**
     * list type which support driving window
     */
    public static final int DRIVING_WHITE_LIST = 2;

    /**
     * list type which visible app
     */
    public static final int VISIBLE_APP = 3;

    /**
     * list type which forbid relaunch
     */
    public static final int FORBID_RELAUNCH = 4;

    /**
     * list type which top notification
     */
    public static final int TOP_NOTIFICATION = 5;

    /**
     * list type which black app
     */
    public static final int BLACK_APP = 6;

    /**
     * Lists the valid keys for putList, but it is private and not applied to that parameter, so
     * any int is accepted as a key.
     */
    @IntDef(value = {
        FORCE_LAND,
        DRIVING_WHITE_LIST,
        VISIBLE_APP,
        TOP_NOTIFICATION,
        FORBID_RELAUNCH,
        BLACK_APP
    })
    @Retention(RetentionPolicy.SOURCE)
    private @interface ListType {
    }

    /**
     * One list per type, stored as passed rather than copied, so later caller changes show
     * through. A later putList for the same type replaces the earlier list.
     */
    @SerializedName("mAppNameMap")
    private final Map<Integer, List<String>> mAppNameMap = new HashMap<>();

    /**
     * put a new item list
     *
     * @param listType list type
     * @param list     list
     */
    public void putList(int listType, List<String> list) {
        // A null list is ignored, so any earlier list for that type stays.
        if (list != null) {
            mAppNameMap.put(listType, list);
        }
    }

    /**
     * get force land list
     *
     * @return force land list
     */
    public List<String> getForceLandList() {
        // Each getter returns null, not an empty list, when nothing was put for that type.
        return mAppNameMap.get(FORCE_LAND);
    }

    /**
     * get driving white list
     *
     * @return driving white list
     */
    public List<String> getDrivingWhiteList() {
        return mAppNameMap.get(DRIVING_WHITE_LIST);
    }

    /**
     * get visible app list
     *
     * @return visible app list
     */
    public List<String> getVisibleAppList() {
        return mAppNameMap.get(VISIBLE_APP);
    }

    /**
     * get forbid relaunch list
     *
     * @return forbid relaunch list
     */
    public List<String> getForbidRelaunchList() {
        return mAppNameMap.get(FORBID_RELAUNCH);
    }

    /**
     * get top notification app list
     *
     * @return top notification app list
     */
    public List<String> getTopNotificationAppList() {
        return mAppNameMap.get(TOP_NOTIFICATION);
    }

    /**
     * get black list
     *
     * @return black list
     */
    public List<String> getBlackAppList() {
        return mAppNameMap.get(BLACK_APP);
    }

    @Override
    public String toString() {
        // Writes each type name and its list size, e.g. FORCE_LAND=3. Order follows HashMap
        // iteration, not type order, and values are never null because putList drops nulls.
        StringBuilder sb = new StringBuilder(32);
        for (Map.Entry<Integer, List<String>> entry : mAppNameMap.entrySet()) {
            sb.append(typeToString(entry.getKey())).append("=").append(entry.getValue().size());
        }
        return sb.toString();
    }

    private String typeToString(int type) {
        switch (type) {
            case FORCE_LAND:
                return "FORCE_LAND";
            case DRIVING_WHITE_LIST:
                return "DRIVING_WHITE_LIST";
            case TOP_NOTIFICATION:
                return "TOP_NOTIFICATION";
            case VISIBLE_APP:
                return "VISIBLE_APP";
            case FORBID_RELAUNCH:
                return "FORBID_RELAUNCH";
            case BLACK_APP:
                return "BLACK_APP";
            default:
                // Any type without a case here prints as its number.
                return String.valueOf(type);
        }
    }
}
