/*
 * Sends big-data statistics for icon drags. setIconMoveType stores the menu choice in static
 * state. reportDragIconData then reports the hotseat drag and, when a move type is pending, a 1006
 * event with the icon's package, cell and screen. Both methods do nothing unless desktop
 * statistics are enabled.
 */
package com.huawei.android.launcher.report;

import android.content.Context;

import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;

/**
 * report the data of drag icon
 *
 */
public class DragIconReporter {

    private static String sIconMoveType;

    private static boolean sIsTwoFinger;

    /**
     * set icon move menu type
     *
     * @param iconMoveType selected type
     */
    public static void setIconMoveType(String iconMoveType) {
        if (!Settings.isDesktopBigDataStatistics()) {
            return;
        }
        sIconMoveType = iconMoveType;
    }

    /**
     * reportDragIconData
     *
     * @param context context
     * @param dragObject dragObject
     * @param dragDuration dragDuration
     */
    public static void reportDragIconData(Context context, DropTarget.DragObject dragObject, long dragDuration) {
        if (!Settings.isDesktopBigDataStatistics()) {
            return;
        }
        // This report is sent on every drag while statistics are on, whether or not a move type is
        // pending.
        ProductivityReporter.reportDragAppToOrOutHotseat(Launcher.getLauncher(), dragObject, dragDuration);

        if (sIconMoveType == null) {
            return;
        }

        if (!(dragObject.dragInfo instanceof ShortcutInfo)) {
            return;
        }
        // Each early return leaves sIconMoveType set, so a later drag can still report it.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        ShortcutInfo info = (ShortcutInfo) dragObject.dragInfo;
        // For a desktop icon (container -100), the screen field holds the workspace index of the
        // screen id. For any other container it holds the raw screen id.
        LauncherReporter.reportData(
            context,
            1006,
            "{\"DISPM\":\"%s\", \"PACKAGENAME\":\"%s\", \"cellX\":%d, \"cellY\":%d, \"screenId\":%d, \"DUALSTATUS\":%d}",
            sIconMoveType,
            info.getComponentName(),
            info.getCellX(),
            info.getCellY(),
            info.getContainer() == -100L ?
                Launcher.getLauncher().getWorkspace().getScreenIndexById(info.getScreenId())
                : info.getScreenId(),
            TwoPanelSettings.getFoldDisplayDualStatus()
        );
        // Clearing both values means each move-type selection is reported at most once.
        setIsTwoFinger(false);
        sIconMoveType = null;
    }

    public static boolean getIsTwoFinger() {
        return sIsTwoFinger;
    }

    public static void setIsTwoFinger(boolean isTwoFinger) {
        DragIconReporter.sIsTwoFinger = isTwoFinger;
    }
}
