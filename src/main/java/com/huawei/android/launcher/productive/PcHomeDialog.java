/*
 * Builds the full-screen system dialog that hosts the PC home apps view, its drag layer, workspace
 * and quick navigation, and sets up the window once in the constructor. Showing it refreshes the
 * blurred background, enters full screen and reports the app-drawer status as true; dismissing it
 * reverses these steps and removes any leftover drag view. A one-shot shortcut-dismiss flag lets
 * closing a folder or a right-click menu swallow the next dismiss, so that action closes only the
 * folder or menu and not the dialog. Folder closing itself is delegated to PcFolderManager.
 */
package com.huawei.android.launcher.productive;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.productive.rencent.utils.PcUtilities;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.productive.utils.PcManagerExUtilities;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;

public class PcHomeDialog extends Dialog {
    private LayoutInflater mInflater;
    private PcHomeLauncher mLauncher;
    private PcLauncherRootView mAppsView;
    private PcDragLayer mDragLayer;
    private PcWorkspace mWorkspace;
    private PcQuickNavigationView mQuickNavigation;
    /**
     * One-shot flag: while it is true, the next dismissDialog call clears it and returns without
     * dismissing.
     */
    private boolean mIsShortCutToDismiss = false;

    /**
     * mLauncher stays null when the context is not the launcher activity; show, dismiss and the
     * error paths all use it.
     */
    PcHomeDialog(Context context) {
        super(context);
        if (context instanceof PcHomeLauncher) {
            this.mLauncher = (PcHomeLauncher) context;
        }
        this.mInflater = LayoutInflater.from(context);
        initDialogWindow();
    }

    public PcWorkspace getWorkspace() {
        return this.mWorkspace;
    }

    public void setWorkspace(PcWorkspace workspace) {
        this.mWorkspace = workspace;
    }

    public PcDragLayer getDragLayer() {
        return this.mDragLayer;
    }

    public PcQuickNavigationView getQuickNavigation() {
        return this.mQuickNavigation;
    }

    private void initDialogWindow() {
        // The lookups depend on this order: the drag layer is found inside the inflated root, and
        // the workspace and quick navigation are found inside the drag layer.
        this.mAppsView = (PcLauncherRootView) this.mInflater.inflate(-2147090423, null);
        this.mDragLayer = (PcDragLayer) ((FrameLayout) this.mAppsView).findViewById(-2147221466);
        this.mWorkspace = (PcWorkspace) ((FrameLayout) this.mDragLayer).findViewById(-2147221402);
        this.mQuickNavigation = (PcQuickNavigationView) ((FrameLayout) this.mDragLayer).findViewById(-2147221435);
        Window dialogWindow = getWindow();
        // When there is no window, the views are still inflated and stored but never added as
        // content.
        if (dialogWindow != null) {
            // requestFeature must run before any content is added, or Android throws, which is why
            // it comes before addContentView.
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            int decorViewVis = dialogWindow.getDecorView().getSystemUiVisibility();
            dialogWindow.getDecorView().setSystemUiVisibility(decorViewVis | View.SYSTEM_UI_FLAG_FULLSCREEN);
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
            // An RTL layout anchors the window to bottom-end; any other direction anchors it to
            // bottom-start.
            if (getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                windowLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            } else {
                windowLayoutParams.gravity = Gravity.START | Gravity.BOTTOM;
            }
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            windowLayoutParams.setTitle("PcAppsDialog");
            dialogWindow.setAttributes(windowLayoutParams);
            dialogWindow.getDecorView().setBackgroundDrawable(PcUtilities.getBlurDrawableCache(this.mLauncher));
            // Clears dimming so that only the blurred drawable shows behind the content.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // If the content cannot be added, whether for an invalid display or any other
            // exception, the launcher activity is finished instead of showing a broken dialog.
            try {
                addContentView(this.mAppsView, windowLayoutParams);
            } catch (WindowManager.InvalidDisplayException err) {
                Logger.info("PcHomeDialog ", "WindowManager.InvalidDisplayException cannot init apps dialog, finish!");
                ((Activity) this.mLauncher).finish();
            } catch (Exception e) {
                Logger.info("PcHomeDialog ", "Exception cannot init apps dialog, finish!");
                ((Activity) this.mLauncher).finish();
            }
        }
    }

    public void show() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // The cached blur drawable is fetched again on each show, not only at construction.
            dialogWindow.getDecorView().setBackgroundDrawable(PcUtilities.getBlurDrawableCache(this.mLauncher));
        }
        // super.show runs before full screen and the drawer status are turned on, and the search
        // bar is set up after the dialog is visible.
        super.show();
        PcUtils.fullScreen(true);
        Logger.info("PcHomeDialog ", "show to updateSystemStatus true");
        PcManagerExUtilities.updateSystemStatus("dock_app_drawer_status", true);
        this.mLauncher.initSearchBarStatus();
    }

    private void dismissDialog() {
        // Consumes the flag set by closeOpenedFolder or exitOpenedFolderEditingMode, so exactly
        // one dismiss is skipped.
        if (isShortCutToDismiss()) {
            setShortCutToDismiss(false);
            Logger.info("PcHomeDialog ", "dismissDialog return directly");
            return;
        }
        // After the real dismiss, the steps mirror show in reverse: leave full screen, report
        // drawer status false, reset the search bar and clear the saved orientation state.
        super.dismiss();
        removePcDragView();
        PcUtils.fullScreen(false);
        Logger.info("PcHomeDialog ", "dismissDialog to updateSystemStatus false");
        PcManagerExUtilities.updateSystemStatus("dock_app_drawer_status", false);
        this.mLauncher.resetSearchBarStatus();
        this.mLauncher.cleanLastOrientationState();
    }

    /**
     * Removes the floating drag view only when a drag object is active, so a drag in progress does
     * not outlive the dialog.
     */
    private void removePcDragView() {
        PcDragController dragController = this.mLauncher.getDragController();
        if (dragController != null && dragController.getDragObject() != null) {
            DragView dragView = dragController.getDragView();
            if (dragView != null) {
                dragView.remove();
                Logger.info("PcHomeDialog ", "removePcDragView when pcHomeDialog exits abnormally");
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * The dock is hidden with false after every dismiss call, even when dismissDialog returned
     * early because of the flag.
     */
    public void dismiss() {
        dismissDialog();
        PcDockUtils.hideDockInProductiveImmersiveModeWhenAction(false);
    }

    /**
     * The flag is cleared first so that a click always really dismisses; the dock changes only
     * when it does not auto-hide and the click point is outside the dock.
     */
    public void dismissByClick(boolean isDockAutoHide, int x, int y) {
        Logger.info("PcHomeDialog ", "dismissByClick eventX:" + x + " eventY:" + y);
        setShortCutToDismiss(false);
        dismissDialog();
        if (!isDockAutoHide && !PcDockUtils.isClickInDock(x, y)) {
            PcDockUtils.hideDockInProductiveImmersiveModeWhenAction(false);
        }
    }

    public void setShortCutToDismiss(boolean shortCutToDismiss) {
        this.mIsShortCutToDismiss = shortCutToDismiss;
    }

    public boolean isShortCutToDismiss() {
        return this.mIsShortCutToDismiss;
    }

    /**
     * True only when the workspace's open folder is in STATE_OPEN.
     */
    public boolean hasOpenedFolder() {
        PcWorkspace workspace = this.mWorkspace;
        if (workspace == null) {
            return false;
        }
        PcFolder folder = workspace.getOpenFolder();
        if (folder == null || folder.getFolderState() != PcFolder.STATE_OPEN) {
            return false;
        }
        return true;
    }

    /**
     * Runs only while the dialog shows a folder in STATE_OPEN; if that folder is editing its name,
     * it leaves edit mode and stays open.
     */
    public void closeOpenedFolder() {
        if (isShowing() && hasOpenedFolder()) {
            Logger.warn("PcHomeDialog ", "close the opened folder inside pc home dialog");
            PcWorkspace workspace = this.mWorkspace;
            PcFolder folder = null;
            if (workspace != null) {
                folder = workspace.getOpenFolder();
            }
            if (folder != null && folder.isEditingName()) {
                exitOpenedFolderEditingMode();
                return;
            }
            // After the folder starts closing, the flag is set so the dismiss that follows this
            // action leaves the dialog open.
            PcFolderManager.getInstance().closeFolder(folder, true);
            setShortCutToDismiss(true);
            PcRightMenuListener.getInstance().dismissRightMenu();
        }
    }

    /**
     * Shares closeOpenedFolder's guard; the flag is set only when a right-click menu is showing,
     * so dismissing the menu does not also close the dialog.
     */
    private void exitOpenedFolderEditingMode() {
        if (isShowing() && hasOpenedFolder()) {
            Logger.warn("PcHomeDialog ", "close the opened folder inside pc home dialog");
            PcWorkspace workspace = this.mWorkspace;
            PcFolder folder = null;
            if (workspace != null) {
                folder = workspace.getOpenFolder();
            }
            if (folder == null) {
                Logger.warn("PcHomeDialog ", "exitOpenedFolderEditMode folder is null.");
                return;
            }
            folder.exitFolderEditingMode();
            if (PcRightMenuListener.getInstance().isShowing()) {
                setShortCutToDismiss(true);
                PcRightMenuListener.getInstance().dismissRightMenu();
            }
        }
    }
}
