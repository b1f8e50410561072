/*
 * Moves newly arriving apps into a kids-education folder on the home screen. That happens when the
 * system's kids-mode auto-sort settings are both on, or when the app's package was recorded
 * earlier with addPackage. handleKidsApp derives the package name and checks eligibility. Off the
 * UI thread it looks up an existing kids folder in the favorites database by a title marker, then
 * returns to the UI thread to remove the app's icon. Finally it either adds the shortcut to the
 * folder found or creates a new folder at the icon's cell. The recorded package set is shared
 * static state, guarded by the class lock.
 */
package com.huawei.android.launcher.utils.external;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.provider.Settings;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 儿童模式相关工具类
 *
 */
public class KidsModeAppUtils {
    /**
     * kids app package name set
     */
    private static volatile Set<String> sAbnormalKidsAppSet;

    /**
     * 获取儿童文件夹id
     *
     * @return 儿童文件夹id
     */
    public static long getKidsFolderId() {
        Logger.info("KidsModeAppUtils ", " query KidsFolder Id from the database.");
        Cursor cursor = null;
        // -1 is the "no kids folder" value that addAppToKidsFolder tests to decide whether to
        // create a new folder.
        long id = -1;
        try {
            // The LIKE pattern matches the title form written by addKidsFolder, i.e. the resource
            // marker plus "++++" plus the display name.
            cursor = LauncherApplication.getActiveInstance().getContentResolver().query(LauncherSettings.Favorites.getFavoriteContentUri(""),
                new String[]{"_id"}, "title like \"%@string/cust_folder_name_education++++%\"", null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndexOrThrow("_id");
                // With several matches the last row wins; with no rows, getLong throws
                // CursorIndexOutOfBoundsException, which is caught below and leaves -1.
                cursor.moveToLast();
                id = cursor.getLong(index);
            }
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.err("KidsModeAppUtils ", " cursor kidsFolder id error");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * 判断是否处于儿童空间自动整理
     *
     * @return true-儿童空间自动整理开， false-儿童空间自动整理关
     */
    public static boolean isKidsModeAutoSortOn() {
        // Both global settings must be non-zero; a missing setting reads as 0, so auto-sort counts
        // as off.
        return Settings.Global.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
            "hwkidsmode_running", 0) != 0
            && Settings.Global.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
            "hwkidsmode_app_auto_sort", 0) != 0;
    }

    /**
     * 判断应用是否加入儿童文件夹
     *
     * @param packageName 包名
     * @return true-要加入，false-不加入
     */
    public static synchronized boolean isAppShouldAddToKidsFolder(String packageName) {
        // With auto-sort on, every package is accepted, even a null name; otherwise only a
        // non-null name present in the recorded set qualifies.
        return isKidsModeAutoSortOn()
            ? true
            : sAbnormalKidsAppSet != null
                && packageName != null
                && sAbnormalKidsAppSet.contains(packageName);
    }

    /**
     * 移除包名
     *
     * @param packageName 包名
     */
    public static synchronized void removePackage(String packageName) {
        // Synchronized with addPackage and the eligibility check so they see a consistent set.
        if (sAbnormalKidsAppSet != null && packageName != null && sAbnormalKidsAppSet.contains(packageName)) {
            sAbnormalKidsAppSet.remove(packageName);
        }
    }

    /**
     * 添加包名
     *
     * @param packageName 包名
     */
    public static synchronized void addPackage(String packageName) {
        // Lazy creation happens under the class lock, so concurrent first calls cannot create two
        // sets.
        if (sAbnormalKidsAppSet == null) {
            sAbnormalKidsAppSet = new HashSet<>(16);
        }
        if (packageName != null) {
            sAbnormalKidsAppSet.add(packageName);
        }
    }

    /**
     * 处理儿童应用
     *
     * @param launcher    Launcher实例
     * @param destView    桌面图标
     * @param info        应用信息
     * @param kidsModeId  目标工作区id
     */
    public static void handleKidsApp(Launcher launcher, View destView, ShortcutInfo info, long kidsModeId) {
        // Validates only the launcher, workspace and info; destView may be null and is handled
        // later.
        if (launcher == null || launcher.getWorkspace() == null || info == null) {
            Logger.warn("KidsModeAppUtils ", "handleKidsApp. Param illegal.");
            return;
        }
        // Downloading placeholders carry their app id; other shortcuts use the intent's component
        // package, and without a component the name stays null.
        String packageName = null;
        if (info instanceof DownloadCutInfo) {
            DownloadCutInfo downloadCutInfo = (DownloadCutInfo)info;
            packageName = downloadCutInfo.getDownloadAppId();
        } else if (info.getIntent() != null && info.getIntent().getComponent() != null) {
            packageName = info.getIntent().getComponent().getPackageName();
        }
        // Ineligible apps return here with nothing scheduled; eligible ones continue on the thread
        // pool because the folder lookup queries the database.
        if (isAppShouldAddToKidsFolder(packageName)) {
            final String pn = packageName;
            ThreadPoolManager.executeRunnable(() -> {
                handleKidsApp(launcher, destView, info, kidsModeId, pn);
            }, "KidsModeAppUtils.handleKidsApp");
        }
    }

    /**
     * Runs on a worker thread: the folder id is queried first, then every view and model change is
     * posted to the launcher's UI handler.
     */
    private static void handleKidsApp(
        Launcher launcher, View destView, ShortcutInfo info, long kidsModeId, String packageName
    ) {
        long kidsFolderId = getKidsFolderId();
        // 回到ui线程
        launcher.getHandler().post(() -> {
            // Removes the given view if there is one; otherwise it finds the icon at the
            // shortcut's cell in its parent layout, so the app is not left showing outside the
            // folder.
            if (destView != null) {
                launcher.getWorkspace().removeViewFromCellLayout(destView);
            } else if (launcher.getWorkspace().getParentCellLayoutForView(info) != null) {
                View child = launcher.getWorkspace().getParentCellLayoutForView(info)
                    .getChildAt(info.getCellX(), info.getCellY());
                launcher.getWorkspace().removeViewFromCellLayout(child);
            } else {
                Logger.info("KidsModeAppUtils ", "no view bind to this info");
            }
            Logger.info(
                "KidsModeAppUtils ",
                String.format(Locale.ENGLISH, "handle Kids App:%s", packageName)
            );
            // The package is removed from the recorded set after it is placed, so later checks
            // only accept it again if auto-sort is on.
            addAppToKidsFolder(launcher, info, kidsModeId, kidsFolderId);
            removePackage(packageName);
        });
    }

    /**
     * With a folder id found, the shortcut joins that folder only if the launcher's folder map
     * holds it; with -1, a new folder is created on the screen looked up by kidsModeId.
     */
    private static void addAppToKidsFolder(Launcher launcher, ShortcutInfo info, long kidsModeId, long kidsFolderId) {
        if (launcher == null || launcher.getWorkspace() == null || info == null) {
            Logger.warn("KidsModeAppUtils ", "addAppToKidsFolder. Param illegal.");
            return;
        }
        Logger.info("KidsModeAppUtils ", "addAppToKidsFolder begin");
        if (kidsFolderId != -1) {
            FolderInfo folderInfo = (FolderInfo) launcher.getFolders().get(kidsFolderId);
            if (folderInfo != null) {
                folderInfo.add(info);
                Logger.info("KidsModeAppUtils ", "add a ShortcutInfo to Kids Folder.");
            }
        } else {
            CellLayout screen = launcher.getWorkspace().getScreenById(kidsModeId);
            addKidsFolder(launcher, screen, info);
            Logger.info("KidsModeAppUtils ", "added a Kids Folder.");
        }
    }

    /**
     * Builds a folder at the shortcut's own screen and cell, writes it to the database, binds it,
     * adds its icon to the workspace, and puts the shortcut inside.
     */
    private static void addKidsFolder(Launcher launcher, CellLayout screen, ShortcutInfo info) {
        if (launcher == null || launcher.getWorkspace() == null || info == null) {
            Logger.warn("KidsModeAppUtils ", "addKidsFolder. Param illegal.");
            return;
        }
        Logger.info("KidsModeAppUtils ", "addKidsFolder begin");
        String folderName = launcher.getResources().getString(R.string.cust_folder_name_education);
        // For a display name "Kids" this gives "@string/cust_folder_name_education++++Kids", the
        // form getKidsFolderId searches for.
        String folderTitle = "@string/cust_folder_name_education".concat("++++").concat(folderName);
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setTitle(folderTitle);
        folderInfo.setItemType(3);
        // The marked title is set before this database write, and the plain display name only
        // afterwards, at the next step.
        ModelWriter.addItemToDatabase(launcher, folderInfo,
            new GridCell(-100L, info.getScreenId(),
                info.getCellX(), info.getCellY()), false);
        folderInfo.setTitle(folderName);
        folderInfo.setIsTitleSupportMutiLang(true);
        FolderManager.bindFolder(folderInfo);

        FolderIcon fi = (FolderIcon)FolderIcon.fromXml(R.layout.folder_icon, launcher, screen, folderInfo);
        // The creating flag stays set from before the icon is placed until the shortcut has been
        // added, and is cleared last.
        fi.setIsFolderCreating(true);

        GridCellIndex gridCellIndex = new GridCellIndex();
        gridCellIndex.setContainer(-100L)
            .setScreenId(info.getScreenId());
        gridCellIndex.setCellX(info.getCellX())
            .setCellY(info.getCellY());

        // Uses the same container, screen and cell as the database record, and passes the
        // workspace lock state through.
        launcher.getWorkspace().addSingleCellToScreen(fi, gridCellIndex, launcher.isWorkspaceLocked());
        folderInfo.add(info);

        fi.setIsFolderCreating(false);
    }
}
