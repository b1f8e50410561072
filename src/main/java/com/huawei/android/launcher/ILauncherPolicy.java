package com.huawei.android.launcher;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;

import java.util.List;

/**
 * What differs between the kinds of home screen (the standard one, the drawer one, the simple one,
 * the PC desktop): their tables and keys in the launcher's store, the dock's size, which items they
 * load, keep twice or allow to be moved, and the download receivers they register. The model and
 * the views ask the policy that the application set for the current kind.
 */
public interface ILauncherPolicy {
    int getLauncherType();

    Uri getContentUri();

    Uri getContentUri(long id, boolean notify);

    Uri getContentUriNoNotify();

    Uri[] getExtraDatabaseUri();

    String getTableNameWithoutXY();

    String getHomePageKey();

    String getHomeBindingKey();

    String getDeskTopScreensKey();

    String getDefaultDeskTopLayoutIndexKey();

    int getDockCellNum();

    long getMaxId();

    boolean canDragToDeleteFolder();

    boolean supportsShortcuts(ItemInfo info);

    boolean isDuplicateDeepShortcut(Context context, ShortcutInfo info);

    boolean isAppIconInfo(ShortcutInfo info, boolean flag);

    boolean isSupportAbilityFormSwipe(ShortcutInfo info, boolean flag);

    boolean isSupportAbilityFormManagement(ShortcutInfo info);

    boolean rewriteDownloadInfoIfInstalled(int type);

    ShortcutInfo createNewItemIfNeeded(ShortcutInfo info);

    List<ShortcutInfo> removeDuplicatedApps(List<ShortcutInfo> targetList, List<ShortcutInfo> existList);

    List<ShortcutInfo> getShortcutsWithoutDuplications();

    List<ShortcutInfo> getShortcutListForBadge(ComponentName componentName, UserHandleCompat user);

    List<ShortcutInfo> getAllApps(LauncherModel model);

    void addShortcutInfoToModelData(ShortcutInfo info, LauncherActivityInfoCompat activityInfo);

    void updateDownloadCutInfo(ShortcutInfo info);

    void updateCustomizeShortcut(List<ShortcutInfo> infos);

    void registerReceiver(Context context, int type, BroadcastReceiver receiver);

    /**
     * Whether a stored item of this type (with this download type) is loaded. Every item is,
     * unless the kind of home screen leaves some out.
     */
    default boolean shouldLoad(int itemType, int downloadItemType) {
        return true;
    }

    /**
     * Whether a second item of this type for the same target is removed. Every type is, unless the
     * kind of home screen keeps some twice.
     */
    default boolean shouldRemoveRepeat(int itemType) {
        return true;
    }

    /** Whether apps live in a drawer instead of on the pages. */
    default boolean isDrawerLauncher() {
        return false;
    }

    /** Whether the dock's grid can be resized, as the workspace's can. */
    default boolean shouldChangeHotSeatSize() {
        return true;
    }
}
