/*
 * Holds dock layout sizes and limits as static values shared by all callers. reInitDockLayout
 * reads the screen size from the launcher's display config and takes the shorter side. It then
 * scales design values from resources by that side over 1440, and the getters return the results.
 * Until reInitDockLayout runs, the getters return the initial constants below.
 */
package com.huawei.android.launcher.productive.dock;

import android.app.Activity;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.config.configs.PcDisplayConfig;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Arrays;
import java.util.List;

public class PcDockLayoutInfo {
    /**
     * getDockApps returns these entries unchanged. Arrays.asList gives a fixed-size list, so
     * callers cannot add or remove entries.
     */
    private static final List<String> DOCK_APPS = Arrays.asList(
        "com.huawei.appmarket", "com.huawei.filemanager", "com.huawei.browser", "com.huawei.email",
        "com.huawei.photos#other#com.android.gallery3d", "com.huawei.meetime", "com.huawei.calendar",
        "com.huawei.contacts/com.android.contacts.activities.PeopleActivity",
        "com.huawei.notepad", "com.huawei.himovie", "com.huawei.music#other#com.android.mediacenter",
        "com.huawei.hwireader", "cn.wps.moffice_eng");
    private static int DOCK_ICON_HOR_PADDING = 11;

    // Dock栏显示的曾用名为：“最近任务栏”在此数量以后，不再添加之前的；Dock栏显示的曾用名为：“非常用任务栏”在此数量以后，不再添加之前的
    private static int sDockRecentMaxIconNum = 7;
    private static int sDockPinedMaxIconNum = 20;

    // Dock栏上下边框与Dock图标最近的距离，也就是Dock图标上下两侧最近的距离
    private static int sDockIconVerPadding = 22;
    // Dock栏两个Dock图标边框最近的距离
    private static int sDockIconHorPadding = 11;
    // Dock图标的大小
    private static int sDockIconSize = 114;
    // Dock栏最底部高的距离
    private static int sDockBottomHeight = 14;
    // Dock栏的高度
    private static int sDockHeight = 158;

    /**
     * Screen size used for scaling. It stays at 2560 by 2560 when the launcher has no display
     * config.
     */
    private static int sProductiveScreenWidth = 2560;
    private static int sProductiveScreenHeight = 2560;
    private static int sProductiveScreenMinSize = 2560;


    public static void reInitDockLayout(PcHomeLauncher launcher) {
        if (launcher == null) {
            return;
        }
        if (launcher.getPcConfig() != null && launcher.getPcConfig().getDisplayConfig() != null) {
            PcDisplayConfig pcDisplayConfig = launcher.getPcConfig().getDisplayConfig();
            sProductiveScreenWidth = pcDisplayConfig.getPcDisplayScreenWidth();
            sProductiveScreenHeight = pcDisplayConfig.getPcDisplayScreenHeight();
        } else {
            Logger.info("PcDockLayoutInfo ",
                "reInitDockLayout getPcConfig is null, go to default");
        }

        // The shorter side is the scale base, so a 3840 by 2560 screen scales by 2560, the same as
        // a square 2560 screen.
        sProductiveScreenMinSize = DataProcessUtil.getMinValue(sProductiveScreenWidth, sProductiveScreenHeight);
        Logger.info("PcDockLayoutInfo ",
            "reInitDockLayout sProductiveScreenWidth:" + sProductiveScreenWidth
            + " sProductiveScreenHeight:" + sProductiveScreenHeight
            + " sProductiveScreenMinSize:" + sProductiveScreenMinSize);
        // Guards the scale base, since a zero or negative size would make every scaled value zero
        // or negative; 2560 is used instead.
        if (sProductiveScreenMinSize <= 0) {
            sProductiveScreenMinSize = 2560; // default size
        }
        // These reads must come after the minimum size is set, because getRemakeValue uses it. The
        // two icon limits are read as dimension resources and used as counts.
        sDockPinedMaxIconNum = ((Activity) launcher).getResources()
            .getDimensionPixelSize(R.dimen.dock_pined_max_icon_num);
        sDockRecentMaxIconNum = ((Activity) launcher).getResources()
            .getDimensionPixelSize(R.dimen.dock_recent_max_icon_num);
        sDockIconVerPadding = getRemakeValue(
            ((Activity) launcher).getResources().getDimensionPixelSize(R.dimen.dock_icon_padding_v));
        sDockIconHorPadding = getRemakeValue(
            ((Activity) launcher).getResources().getDimensionPixelSize(R.dimen.dock_icon_padding_h));
        sDockIconSize = getRemakeValue(
            ((Activity) launcher).getResources().getDimensionPixelSize(R.dimen.dock_icon_size));
        sDockBottomHeight = ((Activity) launcher).getResources().getDimensionPixelSize(R.dimen.dock_bottom_height);
        // The height is derived rather than read. The initial values give 114 + 2 × 22 = 158,
        // which matches the initial sDockHeight.
        sDockHeight = sDockIconSize + sDockIconVerPadding * 2;
    }

    /**
     * 将设计底座得出的1440屏宽性，调整到此设备上来用
     *
     * @param values 传入mdpi的原始值
     * @return 传出新的值
     */
    public static int getRemakeValue(int values) {
        // Worked example: 114 on a 2560 short side gives 114 × 2560 = 291840, and 291840 / 1440 =
        // 202.67, which rounds to 203. The product is computed in int arithmetic before the float
        // division.
        return Math.round(values * sProductiveScreenMinSize / 1440.0F);
    }

    public static int getDockPinedMaxIconNum() {
        return sDockPinedMaxIconNum;
    }

    public static int getDockRecentMaxIconNum() {
        return sDockRecentMaxIconNum;
    }

    public static int getDockIconSize() {
        return sDockIconSize;
    }

    public static int getDockIconHorPadding() {
        return sDockIconHorPadding;
    }

    public static int getDockIconVerPadding() {
        return sDockIconVerPadding;
    }

    public static int getDockBottomHeight() {
        return sDockBottomHeight;
    }

    public static int getDockHeight() {
        return sDockHeight;
    }

    public static List<String> getDockApps() {
        return DOCK_APPS;
    }
}
