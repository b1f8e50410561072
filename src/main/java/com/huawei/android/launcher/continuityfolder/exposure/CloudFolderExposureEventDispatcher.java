/*
 * Routes numbered exposure events from the launcher to the views that record them. Every
 * dispatcherExposureEvent overload funnels into the four-argument form, whose switch picks a
 * handler by event type. Views implementing ICloudFolderExposure, and ContinuityFolder instances,
 * record or reset their own data. CardFolder instances go through a cycle kept here:
 * resetDisplayParameters stamps a start time and sets showing, and exposureData, if showing,
 * clears the flag and starts a ContinuityCardFolderExposureTask with the elapsed time. Handlers
 * that look views up through the static Launcher and its workspace return early when either is
 * null.
 */
package com.huawei.android.launcher.continuityfolder.exposure;

import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolder;
import com.huawei.android.launcher.hifolder.HiFolderCustomizeContainer;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * Dispatches exposure events to cloud folders and card folders.
 *
 */
public class CloudFolderExposureEventDispatcher {
    private static final String TAG = "CloudFolderExposureEventDispatcher";

    /**
     * A foreground ICloudFolderExposure view records its data and a background one resets. A
     * CardFolder goes through handleEventByWindowFocus, which also requires the folder to be on
     * the current page.
     */
    private static void dispatcherWindowFocusEvent(View view, boolean isForeground) {
        if (view instanceof ICloudFolderExposure) {
            ICloudFolderExposure exposureView = (ICloudFolderExposure) view;
            if (isForeground) {
                exposureView.recordExposureData();
            } else {
                exposureView.resetExposureParam();
            }
        } else if (view instanceof CardFolder) {
            handleEventByWindowFocus((CardFolder) view, isForeground);
        } else {
            Logger.dbg(TAG, "dispatcherExposureWindowFocus no exposure view");
        }
    }

    /**
     * With a folder open only that folder is handled; otherwise every CardFolder on the current
     * page gets the display event with the same flag.
     */
    private static void dispatcherBlurViewEvent(boolean isScreenOn) {
        if (CloudFolderUtil.hasFolderOpen()) {
            handleOpenFolderExpose(isScreenOn);
        } else {
            notifyCurrentPageDisplayEvent(isScreenOn);
        }
    }

    /**
     * Records only when the flag is true; an exposure view with a false flag falls through to the
     * log line, and nothing is reset.
     */
    private static void dispatcherContinuityFolderCloseEvent(View view, boolean isFront) {
        if (view instanceof ICloudFolderExposure && isFront) {
            ICloudFolderExposure exposureView = (ICloudFolderExposure) view;
            exposureView.recordExposureData();
        } else {
            Logger.dbg(TAG, "dispatcherContinuityFolderCloseEvent no exposure view");
        }
    }

    /**
     * Only resets; the matching record happens in the close handler when its flag is true.
     */
    private static void dispatcherContinuityFolderOpenEvent(View view) {
        if (view instanceof ICloudFolderExposure) {
            ICloudFolderExposure exposureView = (ICloudFolderExposure) view;
            exposureView.resetExposureParam();
        } else {
            Logger.dbg(TAG, "dispatcherContinuityFolderOpenEvent no exposure view");
        }
    }

    /**
     * Sets the exposure screen to nextScreen first, so recordExposureData and then
     * resetExposureParam run after the screen change.
     */
    private static void dispatcherContinuityFolderSliding(ContinuityFolder continuityFolder, int nextScreen) {
        if (continuityFolder != null) {
            continuityFolder.setExposureScreen(nextScreen);
            continuityFolder.recordExposureData();
            continuityFolder.resetExposureParam();
        }
    }

    /**
     * Same record-then-reset pair as sliding, without changing the exposure screen.
     */
    private static void dispatcherRefreshContinuityFolderEvent(ContinuityFolder continuityFolder) {
        if (continuityFolder != null) {
            continuityFolder.recordExposureData();
            continuityFolder.resetExposureParam();
        }
    }

    /**
     * True ends a display period through exposureData; false starts one through
     * resetDisplayParameters.
     */
    private static void onPageDisplayEvent(CardFolder cloudFolder, boolean isDisplay) {
        if (isDisplay) {
            exposureData(cloudFolder);
        } else {
            resetDisplayParameters(cloudFolder);
        }
    }

    /**
     * Only a live open folder is handled. A ContinuityFolder records or resets itself, and
     * separately the HiFolder customize container of the folder icon does the same, so both can
     * act on one event.
     */
    private static void handleOpenFolderExpose(boolean isScreenOn) {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        Folder folder = Launcher.getLauncher().getWorkspace().getOpenFolder();
        if (folder == null || !folder.isLiveFolder()) {
            return;
        }

        Logger.ii(TAG, "handle an Open Cloud Folder");
        if (folder instanceof ContinuityFolder) {
            ContinuityFolder continuityFolder = (ContinuityFolder) folder;
            if (isScreenOn) {
                continuityFolder.recordExposureData();
            } else {
                continuityFolder.resetExposureParam();
            }
        }

        if (folder.getFolderIcon() != null && folder.getFolderIcon().getHiFolder() != null) {
            HiFolderCustomizeContainer customizeView =
                folder.getFolderIcon().getHiFolder().getHiFolderCustomizeContainer();
            if (customizeView == null) {
                return;
            }
            if (isScreenOn) {
                customizeView.recordExposureData();
            } else {
                customizeView.resetExposureParam();
            }
        }
    }

    /**
     * Starts a display period. Folders without card exposure support, or already showing, are
     * skipped, so a repeated call keeps the first start time.
     */
    private static void resetDisplayParameters(CardFolder cloudFolder) {
        if (cloudFolder == null) {
            return;
        }
        FolderInfo folderInfo = cloudFolder.getFolderInfo();
        if (folderInfo == null) {
            return;
        }
        if (!CloudFolderUtil.supportCardFolderExposure(folderInfo)) {
            return;
        }
        if (cloudFolder.isShowing()) {
            return;
        }

        Logger.ii(
                TAG,
                String.format(
                    Locale.ENGLISH,
                    "ContinuityFolder start display that appId:%s",
                    folderInfo.getAppId()));

        cloudFolder.setStartDisplayTime(System.currentTimeMillis());
        cloudFolder.setShowing(true);
    }

    /**
     * Ends a display period. Only a supported folder that is showing and has a calculator reports,
     * so a second call without a new start does nothing.
     */
    private static void exposureData(CardFolder cloudFolder) {
        if (cloudFolder == null) {
            return;
        }
        if (cloudFolder.getCardFolderCalculator() == null) {
            return;
        }
        FolderInfo folderInfo = cloudFolder.getFolderInfo();
        if (folderInfo == null) {
            return;
        }
        if (!CloudFolderUtil.supportCardFolderExposure(folderInfo)) {
            return;
        }
        if (!cloudFolder.isShowing()) {
            return;
        }

        // Cleared before the task is built, so a later call cannot report the same period again.
        cloudFolder.setShowing(false);
        String appId = folderInfo.getAppId();
        Logger.ii(
                TAG,
                String.format(
                        Locale.ENGLISH,
                        "need insert to exposureData that appId : %s",
                        appId));
        // Grid cells minus one; for example, a 3 by 3 card folder gives 3 * 3 - 1 = 8.
        int number = cloudFolder.getCardFolderCalculator().getCardFolderMaxCountX()
                * cloudFolder.getCardFolderCalculator().getCardFolderMaxCountY()
                - 1;
        // Elapsed milliseconds since resetDisplayParameters stamped the start time.
        long keepTime = System.currentTimeMillis() - cloudFolder.getStartDisplayTime();
        String exposeId =
                "10" + folderInfo.getAppId();

        // The task runs on the shared exposure pool, so insertion and upload happen off the
        // calling thread.
        ContinuityCardFolderExposureTask exposureTask =
            new ContinuityCardFolderExposureTask(
                cloudFolder.getCardFolderWorkspace(),
                folderInfo,
                number,
                exposeId,
                keepTime);
        exposureTask.startExposureTask();
    }

    /**
     * Compares the workspace's current page with the index of the folder's screen id; a null
     * launcher, workspace or folder info yields false.
     */
    private static boolean isCurrentPageEvent(CardFolder cloudFolder) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || cloudFolder == null) {
            return false;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }

        ItemInfo iteminfo = cloudFolder.getFolderInfo();
        if (iteminfo == null) {
            return false;
        }

        int currentScreen = workspace.getCurrentPage();
        int screen = workspace.getScreenIndexById(iteminfo.getScreenId());
        return currentScreen == screen;
    }

    /**
     * On a page change, card folders on the target screen get false, which starts their display
     * period, and those on the start screen get true, which reports theirs. On the same screen,
     * only the given item's card folder, if it is one, starts a period.
     */
    public static void createCardFolderExposure(int startScreen, int targetScreen, ItemInfo info) {
        if (startScreen != targetScreen) {
            notifyContinuityCardFolderDisplayEvent(targetScreen, false);
            notifyContinuityCardFolderDisplayEvent(startScreen, true);
        } else {
            if (info instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo) info;
                FolderIcon folderIcon = folderInfo.getFolderIcon();
                if (folderIcon instanceof CardFolder) {
                    onPageDisplayEvent((CardFolder) folderIcon, false);
                }
            }
        }
    }

    /**
     * Unlike the page-wide paths, this one also requires the folder to be on the current page.
     */
    private static void handleEventByWindowFocus(CardFolder cloudFolder, boolean isForeground) {
        if (cloudFolder == null) {
            return;
        }
        FolderInfo folderInfo = cloudFolder.getFolderInfo();
        if (folderInfo == null) {
            return;
        }
        if (!CloudFolderUtil.supportCardFolderExposure(folderInfo)) {
            return;
        }
        if (!isCurrentPageEvent(cloudFolder)) {
            return;
        }

        if (isForeground) {
            exposureData(cloudFolder);
        } else {
            resetDisplayParameters(cloudFolder);
        }
    }

    /**
     * screen is a workspace child index; a missing or non-CellLayout child ends the call. The
     * first child of the CellLayout must be its ShortcutAndWidgetContainer, and each CardFolder
     * inside it gets the display event.
     */
    private static void notifyContinuityCardFolderDisplayEvent(int screen, boolean isDisplay) {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        View cellLayoutView = Launcher.getLauncher().getWorkspace().getChildAt(screen);
        if (!(cellLayoutView instanceof CellLayout)) {
            return;
        }

        CellLayout cellLayout = (CellLayout) cellLayoutView;
        View shortcutAndWidgetContainerView = cellLayout.getChildAt(0);
        if (!(shortcutAndWidgetContainerView instanceof ShortcutAndWidgetContainer)) {
            return;
        }

        ShortcutAndWidgetContainer shortcutAndWidgetContainer =
                (ShortcutAndWidgetContainer) shortcutAndWidgetContainerView;
        int childCount = shortcutAndWidgetContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = shortcutAndWidgetContainer.getChildAt(i);
            if (view instanceof CardFolder) {
                onPageDisplayEvent((CardFolder) view, isDisplay);
            }
        }
    }

    private static void notifyCurrentPageDisplayEvent(boolean isDisplay) {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        Workspace workspace = Launcher.getLauncher().getWorkspace();
        int currentScreen = workspace.getCurrentPage();
        notifyContinuityCardFolderDisplayEvent(currentScreen, isDisplay);
    }

    /**
     * Dispatches an exposure event.
     *
     * @param eventType the exposure event type
     * @param target    dispatch target
     * @param isValue   the boolean value
     * @param intValue  the int type value
     */
    public static void dispatcherExposureEvent(
            int eventType, View target, boolean isValue, int intValue) {
        // Types 6 and 7 share the open-folder handler. Types 5 and 8 need a ContinuityFolder
        // target and type 9 a CardFolder target, otherwise they do nothing. Unknown types are
        // ignored.
        switch (eventType) {
            case 1:
                dispatcherWindowFocusEvent(target, isValue);
                break;
            case 2:
                dispatcherBlurViewEvent(isValue);
                break;
            case 3:
                dispatcherContinuityFolderCloseEvent(target, isValue);
                break;
            case 4:
                dispatcherContinuityFolderOpenEvent(target);
                break;
            case 5:
                if (target instanceof ContinuityFolder) {
                    ContinuityFolder continuityFolder = (ContinuityFolder) target;
                    dispatcherContinuityFolderSliding(continuityFolder, intValue);
                }
                break;
            case 6:
            case 7:
                handleOpenFolderExpose(isValue);
                break;
            case 8:
                if (target instanceof ContinuityFolder) {
                    ContinuityFolder continuityFolder = (ContinuityFolder) target;
                    dispatcherRefreshContinuityFolderEvent(continuityFolder);
                }
                break;
            case 9:
                if (target instanceof CardFolder) {
                    CardFolder cloudFolder = (CardFolder) target;
                    onPageDisplayEvent(cloudFolder, isValue);
                }
                break;
            case 10:
                notifyContinuityCardFolderDisplayEvent(intValue, isValue);
                break;
            case 11:
                notifyCurrentPageDisplayEvent(isValue);
                break;
            default:
                return;
        }
    }

    /**
     * Dispatches an exposure event.
     *
     * @param eventType the exposure event type
     * @param target    dispatch target
     * @param isValue   the boolean value
     */
    public static void dispatcherExposureEvent(int eventType, View target, boolean isValue) {
        // intValue defaults to 0, so type 10 through this form notifies screen 0.
        dispatcherExposureEvent(eventType, target, isValue, 0);
    }

    /**
     * Dispatches an exposure event.
     *
     * @param eventType the exposure event type
     * @param target    dispatch target
     * @param intValue  the int type value
     */
    public static void dispatcherExposureEvent(int eventType, View target, int intValue) {
        // isValue defaults to true.
        dispatcherExposureEvent(eventType, target, true, intValue);
    }

    /**
     * Dispatches an exposure event.
     *
     * @param eventType the exposure event type
     * @param isValue   the boolean value
     */
    public static void dispatcherExposureEvent(int eventType, boolean isValue) {
        // Passes intValue 0 and no target, so target-based types only log or do nothing through
        // this form.
        dispatcherExposureEvent(eventType, 0, isValue);
    }

    /**
     * Dispatches an exposure event.
     *
     * @param eventType the exposure event type
     * @param intValue  the int type value
     * @param isValue   the boolean value
     */
    public static void dispatcherExposureEvent(int eventType, int intValue, boolean isValue) {
        // Passes a null target; types 2, 6, 7, 10 and 11 work from launcher state and do not need
        // one.
        dispatcherExposureEvent(eventType, null, isValue, intValue);
    }

}
