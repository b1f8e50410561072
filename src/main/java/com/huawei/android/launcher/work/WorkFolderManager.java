package com.huawei.android.launcher.work;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.productive.PcFolderInfo;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the apps of a work profile into one "work" folder on the home screen: made with the
 * first work app, its id kept per user; apps join it when installed and leave it when removed.
 * The PC home calls on its own loader thread: its manager keeps a Work folder of the PC's own, in the
 * PC's model and table.
 */
public class WorkFolderManager {
    private static final String TAG = "WorkFolderManager";

    private static final String PREFS = "work_folder";

    private static final Map<UserHandleCompat, WorkFolderManager> INSTANCES = new HashMap<>();

    private static final Map<UserHandleCompat, WorkFolderManager> PC_INSTANCES = new HashMap<>();

    private final Context mContext;

    private final UserHandleCompat mUser;

    private final boolean mIsPc;

    private WorkFolderManager(Context context, UserHandleCompat user, boolean isPc) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUser = user;
        mIsPc = isPc;
    }

    /**
     * The manager of a work profile's folder; null for any other user.
     */
    public static synchronized WorkFolderManager get(Context context, UserHandleCompat user) {
        if (context == null || !WorkUtilities.isManagedProfile(user)) {
            return null;
        }
        boolean isPc = PcHomeLauncher.getLauncher() != null && Looper.myLooper() == PcLauncherModel.getWorkerLooper();
        return (isPc ? PC_INSTANCES : INSTANCES).computeIfAbsent(user, u -> new WorkFolderManager(context, u, isPc));
    }

    /**
     * The activities that answer the intent in every work profile.
     */
    public static List<ResolveInfo> queryIntentActivitiesForWorkUser(Intent intent, PackageManager pm, int flags) {
        List<ResolveInfo> result = new ArrayList<>();
        Context context = LauncherApplication.getActiveInstance();
        UserManager userManager = context == null ? null : context.getSystemService(UserManager.class);
        if (userManager == null) {
            return result;
        }
        for (UserHandle user : userManager.getUserProfiles()) {
            if (userManager.isManagedProfile(user.getIdentifier())) {
                result.addAll(pm.queryIntentActivitiesAsUser(intent, flags, user.getIdentifier()));
            }
        }
        return result;
    }

    /**
     * Puts the loaded work apps of this user that stand outside a folder into the work folder.
     */
    public void processUserApps(List<ShortcutInfo> apps) {
        for (ShortcutInfo info : apps) {
            if (mUser.equals(info.getUser()) && info.getContainer() < 0) {
                // the loaded app joins the model's app list, as the loader's other rest apps do
                (mIsPc ? PcHomeLauncher.getLauncher().getModel().getAllAppData()
                        : LauncherApplication.getActiveInstance().getModel().getAllIdleAppsList().getAllAppData()).add(info);
                processPackageAdd(info);
            }
        }
    }

    public synchronized void processPackageAdd(ShortcutInfo info) {
        boolean isNew = getExistFolder() == null;
        FolderInfo folder = getOrCreateFolder(info);
        if (folder == null || info.getContainer() == folder.getId()) {
            return;
        }
        info.setContainer(folder.getId());
        addItemToDatabase(info);
        // the folder's views change on the main thread; a new folder is shown on the home with its first app
        runOnMainThread(() -> {
            folder.add(info);
            LauncherModel.Callbacks callbacks = mIsPc ? PcHomeLauncher.getLauncher().getModel().getCallback()
                    : LauncherApplication.getActiveInstance().getModel().getCallback();
            if (isNew && callbacks != null) {
                callbacks.bindItem(folder);
            }
        });
        Logger.info(TAG, "work app added to folder: " + info);
    }

    public synchronized void processPackageRemoved(ShortcutInfo info) {
        FolderInfo folder = getExistFolder();
        // the PC's folder loses the app, with its row, when the PC home binds the removal (PcWorkspace.removeItems)
        if (folder != null && info.getContainer() == folder.getId() && !mIsPc) {
            // the folder's views change on the main thread
            runOnMainThread(() -> folder.remove(info));
            Logger.info(TAG, "work app removed from folder: " + info);
        }
    }

    private String folderKey() {
        return (mIsPc ? "pc_folder_id_" : "folder_id_") + mUser.getUser().getIdentifier();
    }

    /** Runs on the main thread through the model of the home whose folder this is. */
    private void runOnMainThread(Runnable runnable) {
        if (mIsPc) {
            PcHomeLauncher.getLauncher().getModel().runOnMainThread(runnable);
        } else {
            LauncherApplication.getActiveInstance().getModel().runOnMainThread(runnable);
        }
    }

    /** The item's row, where it stands, in the table of the home whose folder this is. */
    private void addItemToDatabase(ItemInfo item) {
        GridCell cell = new GridCell(item.getContainer(), item.getScreenId(), item.getCellX(), item.getCellY());
        if (mIsPc) {
            PcModelWriter.addItemToDatabase(mContext, item, cell, false);
        } else {
            ModelWriter.addItemToDatabase(mContext, item, cell, false);
        }
    }

    private FolderInfo getExistFolder() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long id = prefs.getLong(folderKey(), -1L);
        FolderInfo folder = mIsPc ? PcLauncherModel.findFolderById(id) : LauncherModel.findFolderById(id);
        if (folder == null) {
            ItemInfo item = (mIsPc ? PcLauncherModel.getItemsIdMap() : LauncherModel.getItemsIdMap()).get(id);
            folder = item instanceof FolderInfo ? (FolderInfo) item : null;
        }
        return folder;
    }

    /**
     * The work folder; made where the first app stands (a new app, not yet placed: on the first free cell) when there is none.
     */
    private FolderInfo getOrCreateFolder(ShortcutInfo first) {
        FolderInfo folder = getExistFolder();
        if (folder != null) {
            return folder;
        }
        folder = mIsPc ? new PcFolderInfo() : new FolderInfo();
        folder.setTitle(mContext.getString(R.string.work_folder_name));
        folder.setContainer(first.getContainer() == LauncherSettings.Favorites.CONTAINER_HOTSEAT
                ? LauncherSettings.Favorites.CONTAINER_DESKTOP : first.getContainer());
        folder.setScreenId(first.getScreenId());
        folder.setCellX(first.getCellX());
        folder.setCellY(first.getCellY());
        if (!first.isInWorkspace()) {
            findFreeCell(folder);
        }
        addItemToDatabase(folder);
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(folderKey(), folder.getId()).apply();
        return folder;
    }

    /**
     * The first free cell of the pages, in page order, for a folder whose first app has no place yet.
     */
    private void findFreeCell(FolderInfo folder) {
        int countX = mIsPc ? PcModelWriter.getCellCountX() : ModelWriter.getCellCountX();
        int countY = mIsPc ? PcModelWriter.getCellCountY() : ModelWriter.getCellCountY();
        for (long screen : new ArrayList<>(mIsPc ? PcLauncherModel.getBgScreenOrder() : LauncherModel.getBgScreenOrder())) {
            boolean[][] taken = new boolean[countX][countY];
            for (ItemInfo item : new ArrayList<>(mIsPc ? PcLauncherModel.getWorkspaceItems() : LauncherModel.getWorkspaceItems())) {
                if (item.getContainer() != LauncherSettings.Favorites.CONTAINER_DESKTOP || item.getScreenId() != screen) {
                    continue;
                }
                for (int x = Math.max(item.getCellX(), 0); x < Math.min(item.getCellX() + item.getSpanX(), countX); x++) {
                    for (int y = Math.max(item.getCellY(), 0); y < Math.min(item.getCellY() + item.getSpanY(), countY); y++) {
                        taken[x][y] = true;
                    }
                }
            }
            for (int y = 0; y < countY; y++) {
                for (int x = 0; x < countX; x++) {
                    if (!taken[x][y]) {
                        folder.setContainer(LauncherSettings.Favorites.CONTAINER_DESKTOP);
                        folder.setScreenId(screen);
                        folder.setCellX(x);
                        folder.setCellY(y);
                        return;
                    }
                }
            }
        }
    }
}
