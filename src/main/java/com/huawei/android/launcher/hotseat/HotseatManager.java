/*
 * Keeps a single shared dock helper that follows the Launcher activity lifecycle: onCreate caches
 * the Launcher and reads whether dock icons may zoom, and onDestroy clears it. createHotseatImpl
 * picks the dock implementation from device and settings flags. changeDockIconSize works out
 * whether the dock counts as full from the icon count and the workspace insert and
 * folder-animation state. If it is full, it stores the maximum as the hotseat column count, then
 * reloads the layout model and applies its horizontal padding and cell width. Finally it refreshes
 * folder blur previews and forwards the call to the current HotseatImpl. changeDockIconSize
 * dereferences mLauncher without a check, so it needs onCreate to have run and must not be called
 * after onDestroy.
 */
package com.huawei.android.launcher.hotseat;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Locale;

/**
 * hotseat manager
 * <ul>
 * <li>onCreate</li>
 * <li>onDestroy</li>
 * </ul>
 *
 */
public class HotseatManager implements ActivityFollower {
    /**
     * This value is kept between calls. When the child count is above the maximum, neither branch
     * assigns it, so the previous result stays.
     */
    private boolean mIsMaxDockSize = true;

    /**
     * This gates the whole resize block in changeDockIconSize. It is true until onCreate reads the
     * resource config.
     */
    private boolean mIsZoomDockIcon = true;

    private Launcher mLauncher;

    private HotseatManager() {
    }

    /**
     * The holder class creates the instance on first access, and every call returns that same
     * object.
     */
    public static synchronized HotseatManager getInstance() {
        return HotseatManagerHolder.sFolderManager;
    }

    @Override
    public void onCreate(Context context) {
        // Callers may pass a non-Launcher context. In that case the Launcher is taken from the
        // static accessor instead.
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        } else {
            mLauncher = Launcher.getLauncher();
        }

        mIsZoomDockIcon = mLauncher.getResources().getBoolean(
            R.bool.config_dockIcon_zoom);
        // A two-panel fold device always zooms dock icons, whatever the resource value says.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            mIsZoomDockIcon = true;
        }
    }

    @Override
    public void onDestroy(Context context) {
        mLauncher = null;
    }

    public static HotseatImpl createHotseatImpl() {
        // The checks run in priority order, so a two-panel fold device gets FoldHotseatImpl even
        // when the productivity dock is enabled.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            return new FoldHotseatImpl();
        } else if (Settings.isProductivityDockEnable()) {
            return new ProductivityHotseatImpl();
        } else {
            return new NormalHotseatImpl();
        }
    }


    /**
     * change DockIcon Size for dock not fill
     *
     * @param hotseatLayout CellLayout
     */
    public void changeDockIconSize(CellLayout hotseatLayout) {
        if (hotseatLayout == null) {
            return;
        }

        Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return;
        }
        // Resizing happens only when zoom is allowed and the given layout is the Launcher's own
        // hotseat layout. Other layouts skip straight to the blur and forwarding steps.
        if (mIsZoomDockIcon && mLauncher.isHotseatLayout(hotseatLayout)) {
            ShortcutAndWidgetContainer shortcutAndWidgetContainer = hotseatLayout.getShortcutsAndWidgets();
            int size = shortcutAndWidgetContainer.getChildCount();
            // Example: with a maximum of 5, 4 children and isInsertSuccess false, this is true and
            // the dock is treated as full.
            boolean isMaxDockAnim = !workspace.isInsertSuccess() && size == LauncherApplication.getDockMaxIconNum()
                    - 1;
            if (isMaxDockAnim || size == LauncherApplication.getDockMaxIconNum()) {
                mIsMaxDockSize = true;
            } else if (size < LauncherApplication.getDockMaxIconNum()) {
                // With a maximum of 5 and 4 children, this is true only if the insert succeeded
                // and a folder animation is running. With 3 children it is always false.
                mIsMaxDockSize = workspace.isInsertSuccess() && workspace.isFolderAnimation()
                    && size == LauncherApplication.getDockMaxIconNum() - 1;
            }
            // The column count is written only in the full case, so a dock that is not full leaves
            // the stored setting unchanged.
            if (mIsMaxDockSize) {
                Settings.setHotseatCellcountX(
                    LauncherApplication.getDockMaxIconNum());
            }

            // The layout model is refreshed first so that the docker padding and cell width read
            // below come from the updated model.
            LauncherLayoutManager.getInstance().refreshHotseat(mLauncher);

            // Only the horizontal padding is replaced. The existing top and bottom padding are
            // read here and reapplied unchanged.
            int paddingTop = hotseatLayout.getPaddingTop();
            int paddingBottom = hotseatLayout.getPaddingBottom();

            // refresh padding and cell width
            int horizonPadding = (int) LauncherLayoutManager.getInstance().getCurrentLayoutModel().getDocker()
                .getHorizonPadding();
            int cellWidth = (int) LauncherLayoutManager.getInstance().getCurrentLayoutModel().getDocker()
                .getCellWidth();
            hotseatLayout.setPadding(horizonPadding, paddingTop, horizonPadding, paddingBottom);
            hotseatLayout.setCellWidth(cellWidth);
            Logger.info("HotseatManager ",
                String.format(Locale.ENGLISH,
                    "changeDockIconSize mIsFolderAnimation = %b,mIsInsertSuccess = %b,cellWidth = %d,size = %d",
                    workspace.isFolderAnimation(), workspace.isInsertSuccess(), cellWidth, size));
        }

        // This runs whether or not the resize block ran, and it stops quietly if there is no
        // hotseat or no implementation.
        Hotseat hotseat = mLauncher.getHotseat();
        if (hotseat == null || hotseat.getHotseatImpl() == null) {
            return;
        }
        // Blur previews are invalidated before the implementation applies its own size change.
        refreshBlurBackgroundInHotseat(hotseat);
        hotseat.getHotseatImpl().changeDockIconSize(hotseatLayout);
    }

    private void refreshBlurBackgroundInHotseat(Hotseat hotseat) {
        // This does nothing unless realtime wallpaper blur is in use.
        if (!WallpaperUtil.isUseRealtimeBlur()) {
            return;
        }

        int size = hotseat.getLayoutChildCount();
        ShortcutAndWidgetContainer shortcutsAndWidgets = hotseat.getLayout().getShortcutsAndWidgets();
        // The loop walks cells (i, 0) of the first row, up to the hotseat's reported child count.
        // Views that are not folder icons, or folder icons without a preview background, are
        // skipped.
        for (int i = 0; i < size; i++) {
            View view = shortcutsAndWidgets.getChildAt(i, 0);
            if (view instanceof FolderIcon) {
                FolderIcon folderIcon = (FolderIcon) view;
                if (folderIcon.getPreviewBackground() != null) {
                    folderIcon.getPreviewBackground().invalidate();
                }
            }
        }
    }

    /**
     * Holder idiom: the static field is initialised when the holder class is first loaded by
     * getInstance.
     */
    private static class HotseatManagerHolder {
        static HotseatManager sFolderManager = new HotseatManager();
    }
}
