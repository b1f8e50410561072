/*
 * Reacts to content changes by scheduling a delayed refresh of clone-app icons on the launcher
 * desktop, and handles messages that delete clone shortcuts by package, add a clone shortcut to
 * the desktop, or remove an item's view. Each onChange drops any pending refresh and posts a new
 * one 100 ms later, so a burst of changes collapses into one refresh. Refresh and delete work is
 * posted to the model worker, while view add and remove run directly in the handler. Every message
 * is ignored while the launcher or its handler is absent. Other code reaches the handler through
 * getUpdateHandler to send the add, delete and remove codes.
 */
package com.huawei.android.launcher.cloneapp;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.Logger;

import java.io.File;
import java.util.Locale;

/**
 * Observes clone app changes and updates the clone app icons on the desktop.
 *
 */

public class CloneAppObserver extends ContentObserver {
    private static final String TAG  = "CloneAppObserver";

    /**
     * Shared singleton that holds the clone-app set and does the shortcut work for every message
     * case.
     */
    private final CloneAppManager mInstance = CloneAppManager.getInstance();

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates the observer. Codes: 1001 refresh, 1002 delete by package (obj is a ComponentName),
     * 1003 add (obj is a ShortcutInfo), 1004 remove a view (obj is an ItemInfo).
     */
    private final Handler mUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Launcher launcher = mApplication.getModel().getLauncher();
            if (launcher == null || launcher.getHandler() == null) {
                return;
            }
            switch (msg.what) {
                case 1001 :
                    Logger.info(TAG, "handleMessage update");
                    // Both calls run inside one worker task in this order. The launcher is fetched
                    // again inside the task rather than reusing the one checked above.
                    LauncherModel.getWorker().post(() -> {
                        mInstance.initCloneAppSet();
                        mInstance.addOrDeleteCloneIconInDesktop(
                            mApplication.getModel().getLauncher());
                    });
                    break;
                case 1002 :
                    Logger.info(TAG, "handleMessage delete");
                    if (msg.obj != null && (msg.obj instanceof ComponentName)) {
                        final ComponentName name = (ComponentName) msg.obj;
                        LauncherModel.getWorker().post(new TaskWrapper(() -> {
                            mInstance.deleteCloneShortcutByPkg(name.getPackageName());
                            // The event id depends on edit mode: 2036 while editing, otherwise
                            // 2030. The package name is formatted into the JSON template.
                            LauncherReporter.reportData(launcher,
                                launcher.isInEditMode() ? 2036 : 2030, "{\"packageName\":\"%s\"}",
                                name.getPackageName());
                        }, "CloneAppObserver.handleMessage"));
                    }
                    break;
                case 1003 :
                    handleAddCloneItemView(msg, launcher);
                    break;
                case 1004 :
                    Logger.info(TAG, "handleMessage delete clone item icon");
                    if (msg.obj != null && (msg.obj instanceof ItemInfo)) {
                        removeView((ItemInfo) msg.obj, launcher.getWorkspace());
                    }
                default :
                    break;
            }
        }
    };
    private final LauncherApplication mApplication;

    /**
     * The Handler passed to ContentObserver is also bound to the constructing thread, so onChange
     * runs there. mApplication is captured once and may be null, which unregisterUpdaterObserver
     * checks.
     */
    public CloneAppObserver() {
        super(new Handler());
        mApplication = LauncherApplication.getActiveInstance();
    }

    /**
     * Remove the specified view from the launcher layout
     *
     * @param itemInfo  item information for the specified application icon
     * @param mWorkspace  the workspace holding the desktop
     */
    private static void removeView(ItemInfo itemInfo, Workspace mWorkspace) {
        // delete view from folder
        if (itemInfo.getContainerType() > 0) {
            // A positive container type sends the item to folder removal. Otherwise only items
            // whose container is -100 (the desktop) are removed, and any other container is
            // ignored.
            removeViewFromFolder(itemInfo, mWorkspace);
            // delete view from desktop
        } else if (itemInfo.getContainer() == -100L) {
            removeViewFromDesktop(itemInfo, mWorkspace);
        }
    }

    /**
     * delete a view from the folder of desktop
     *
     * @param itemInfo  the information for the item will be removed
     * @param mWorkspace the workspace holding the desktop
     */
    private static void removeViewFromFolder(ItemInfo itemInfo, Workspace mWorkspace) {
        // The item's container id is looked up as a folder. If no folder has that id, nothing is
        // removed.
        final FolderInfo folderInfo = LauncherModel.findFolderById(itemInfo.getContainer());
        if (folderInfo == null) {
            return;
        }
        // Only a warning is logged here; the removal still goes ahead through the folder model.
        if (!(mWorkspace.getViewForTag(folderInfo) instanceof FolderIcon)) {
            Logger.warn(TAG, "FolderIcon:fi is null in removeView method");
        }
        FolderManager.getInstance().setNeedEmptyFolder(false);
        // Only ShortcutInfo items are removed from the folder; any other ItemInfo leaves it
        // unchanged, though the empty-folder flag has already been cleared.
        if (itemInfo instanceof ShortcutInfo) {
            folderInfo.remove((ShortcutInfo) itemInfo);
        }
    }

    /**
     * delete a view from the desktop
     *
     * @param itemInfo item information for the application icon
     * @param mWorkspace the workspace holding the desktop
     */
    private static void removeViewFromDesktop(ItemInfo itemInfo, Workspace mWorkspace) {
        CellLayout cl = mWorkspace.getScreenById(itemInfo.getScreenId());
        if (cl == null) {
            return;
        }
        // The view in the item's cell is removed only when its tag is a ShortcutInfo that
        // isSameShortcutInfo matches, so a different icon now in that cell stays.
        final View view = cl.getChildAt(itemInfo.getCellX(), itemInfo.getCellY());
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof ShortcutInfo) {
                if (itemInfo instanceof ShortcutInfo) {
                    boolean isSame = DropActionHelper.isSameShortcutInfo((ShortcutInfo) itemInfo, (ShortcutInfo) tag);
                    if (isSame) {
                        // removeViewInLayout skips a layout request, so invalidate is called to
                        // redraw the screen.
                        cl.removeViewInLayout(view);
                        cl.invalidate();
                    }
                }
            }
        }
    }

    /**
     * add clone app icon on desktop
     *
     * @param msg Message
     * @param launcher Launcher
     */
    private void handleAddCloneItemView(Message msg, Launcher launcher) {
        if (msg == null || launcher == null) {
            Logger.warn(TAG, " handleAddCloneItemView return msg or launcher invalid");
            return;
        }
        Logger.info(TAG, "handleMessage add clone item icon");
        if (msg.obj != null && msg.obj instanceof ShortcutInfo && launcher.getWorkspace() != null) {
            final ShortcutInfo info = (ShortcutInfo) msg.obj;
            // The directory is external storage root, then "_hwclone", then the package name. It
            // is created only if missing, and a failed mkdirs neither logs nor stops the add.
            final File file = new File(Environment.getExternalStorageDirectory(), "_hwclone" + File.separator
                    + info.mIntent.getComponent().getPackageName());
            if (!file.exists() && file.mkdirs()) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "mkdirs succeed for clone %s", info));
            }
            // On success an install toast is shown. On failure an out-of-space toast is shown and
            // the component's clone state is rolled back in the manager.
            final boolean succeed = launcher.getWorkspace().addAppToDesktop(info, true, "addCloneItem");
            if (succeed) {
                LauncherApplication.showToast(launcher.getString(R.string.toast_clone_app_install), Toast.LENGTH_SHORT);
            } else {
                LauncherApplication.showToast(launcher.getString(R.string.out_of_space_screen), Toast.LENGTH_SHORT);
                final Intent intent = info.mIntent;
                if (intent == null) {
                    return;
                }
                ComponentName name = intent.getComponent();
                // The secure setting is updated before the component leaves the already-cloned
                // set.
                mInstance.updateSecureWhileCloneAppRemoved(name);
                mInstance.removeFromAlreadyCloneSet(name);
            }
        } else {
            Logger.warn(TAG, " handleAddCloneItemView return for invalid param");
        }
    }

    /**
     * Remove the contents observer registered with uri.
     */
    public void unregisterUpdaterObserver() {
        // With no application captured at construction, nothing is unregistered.
        if (mApplication != null) {
            ContentResolver resolver = mApplication.getContentResolver();
            resolver.unregisterContentObserver(this);
        }
    }

    /**
     * Schedules a delayed refresh of the clone app icons, dropping any pending one.
     *
     * @param selfChange selfChange
     */
    @Override
    public void onChange(boolean selfChange) {
        Logger.info(TAG, "CloneAppObserver onChange");
        // Debounce: three changes within 100 ms leave a single pending 1001, which runs 100 ms
        // after the last change.
        mUpdate.removeMessages(1001);
        mUpdate.sendEmptyMessageDelayed(1001, 100);
    }

    public Handler getUpdateHandler() {
        return mUpdate;
    }
}
