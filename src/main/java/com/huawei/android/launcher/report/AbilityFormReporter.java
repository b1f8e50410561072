package com.huawei.android.launcher.report;

import android.content.Context;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;

/**
 * according to the ability form cardSize dp
 *
 */
public class AbilityFormReporter {

    /**
     * Static state shared by all callers; stays 2 until setAddType changes it.
     */
    private static int sAddType = 2;
    private static boolean sIsDragFromManageCard = false;
    private static int sScreenCount;

    /**
     * according to the ability form info cardSize dp of string
     *
     * @param context context
     * @param formInfo LauncherAbilityFormInfo
     * @return String
     */
    public static String getDpSizeFromFormInfo(Context context, LauncherAbilityFormInfo formInfo) {
        int[] size = new AbilityFormCalculator(context, formInfo).getSize();
        // Formatted as "width*height" in dp, e.g. {300, 150} gives "300*150".
        return size[0] + "*" + size[1];
    }

    /**
     * according to the ability form cardSize dp of string
     *
     * @param context context
     * @param cardSize id
     * @return String
     */
    public static String getDpSizeFromFormLayout(Context context, int cardSize) {
        int[] size = new AbilityFormCalculator(context, cardSize).getSize();
        return size[0] + "*" + size[1];
    }

    /**
     * according to the ability form cardSize of string
     *
     * @param context context
     * @param cardSize id
     * @return String
     */
    public static String getCellSizeFromFormLayout(Context context, int cardSize) {
        AbilityFormCalculator abilityFormCalculator = new AbilityFormCalculator(context, cardSize);
        // Formatted as cell spans "x*y", e.g. spanX 2 and spanY 4 give "2*4".
        return abilityFormCalculator.getSpanX() + "*" + abilityFormCalculator.getSpanY();
    }

    /**
     * get the shortcut info position
     *
     * @param info shortcut info
     * @return 0 = desktop or null info; 1 = hotSeat; 2 = other
     */
    public static int getInfoContainerType(ShortcutInfo info) {
        // Null info is reported the same as the desktop.
        if (info == null) {
            return 0;
        }
        if (info.getContainer() == -100L) {
            return 0; // desktop
        }
        if (info.getContainer() == -101L) {
            return 1; // hotSeat
        }
        return 2;
    }

    public static void setAddType(int addType) {
        sAddType = addType;
    }

    public static boolean getIsDragFromManageCard() {
        return sIsDragFromManageCard;
    }

    public static void setIsDragFromManageCard(boolean isDragFromManageCard) {
        sIsDragFromManageCard = isDragFromManageCard;
    }

    public static int getScreenCount() {
        return sScreenCount;
    }

    public static void setScreenCount(int screenCount) {
        sScreenCount = screenCount;
    }
}
