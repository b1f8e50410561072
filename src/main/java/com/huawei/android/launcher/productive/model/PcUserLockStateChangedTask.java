/*
 * Reconciles one user's workspace shortcut items with the system's pinned shortcuts when that
 * user's lock state changes. init must run before execute, because it fetches the shortcut and
 * user managers that execute uses. When the user counts as unlocked, items still pinned are
 * re-enabled and refreshed, and missing ones are deleted; otherwise every item of that user is
 * only flagged as disabled. Afterwards the user's entries in the deep-shortcut map are cleared,
 * refilled from all shortcuts if the user is unlocked, and rebound.
 */
package com.huawei.android.launcher.productive.model;

import android.content.Context;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherDeferredHandler;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productive.download.PcAllIdleAppsList;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PcUserLockStateChangedTask extends PcBaseModelUpdateTask {
    private DeepShortcutManager mDeepShortcutManager;
    /**
     * When true, forces the locked path in execute even if the user manager reports the user as
     * unlocked.
     */
    private boolean mIsUserLock;
    private final UserHandleCompat mUser;
    private UserManagerCompat mUserManager;

    public PcUserLockStateChangedTask(UserHandleCompat user, boolean isUserLock) {
        this.mUser = user;
        this.mIsUserLock = isUserLock;
    }

    @Override
    public void init(LauncherApplication application, PcLauncherModel pcLauncherModel, PcAllIdleAppsList allIdleAppsList, LauncherDeferredHandler handler, BgDataModel bgDataModel) {
        super.init(application, pcLauncherModel, allIdleAppsList, handler, bgDataModel);
        this.mDeepShortcutManager = DeepShortcutManager.getInstance(application);
        this.mUserManager = UserManagerCompat.getInstance(application);
    }

    @Override
    public void execute(LauncherApplication application, PcAllIdleAppsList allIdleAppsList, BgDataModel bgDataModel) {
        if (application == null || bgDataModel == null) {
            Logger.err("UserLockStateChangedTask execute.params is null.app:" + application + " bgDataModel:" + bgDataModel);
            return;
        }
        // Counted as unlocked only if the manager says so, the pinned query succeeded and
        // mIsUserLock is false. Any failure falls back to the locked path, which only disables
        // items and never deletes them.
        boolean isUserUnlocked = this.mUserManager.isUserUnlocked(this.mUser);
        Map<ShortcutKey, ShortcutInfoCompat> pinnedShortcuts = new HashMap<>(8);
        if (isUserUnlocked) {
            // A null package asks for the pinned shortcuts of every package of the user.
            List<ShortcutInfoCompat> shortcuts = this.mDeepShortcutManager.queryForPinnedShortcuts(null, this.mUser);
            if (!this.mDeepShortcutManager.wasLastCallSuccess() || this.mIsUserLock) {
                isUserUnlocked = false;
            } else {
                for (ShortcutInfoCompat si : shortcuts) {
                    // Keyed by ShortcutKey, the same way workspace items are looked up below.
                    pinnedShortcuts.put(ShortcutKey.fromInfo(si), si);
                }
            }
        }
        updateShortcutIfNeeded(bgDataModel, pinnedShortcuts, application.getApplicationContext(), isUserUnlocked);
    }

    private void updateShortcutIfNeeded(BgDataModel dataModel, Map<ShortcutKey, ShortcutInfoCompat> pinnedShortcuts, Context context, boolean isUserUnlocked) {
        List<ShortcutInfo> deleteShortcutList = new ArrayList<>(16);
        List<ShortcutInfo> updateShortcutList = new ArrayList<>(16);
        for (ItemInfo item : dataModel.getItemsIdMap().values()) {
            // The cast below relies on every item of type 7 being a ShortcutInfo.
            if (item.getItemType() == 7 && this.mUser.equals(item.getUser())) {
                ShortcutInfo workspaceItem = (ShortcutInfo) item;
                if (isUserUnlocked) {
                    ShortcutInfoCompat shortcutInfoCompat = pinnedShortcuts.get(ShortcutKey.fromItemInfo(workspaceItem));
                    if (shortcutInfoCompat == null) {
                        // No longer pinned, so the item is removed; the continue keeps it out of
                        // the update list.
                        deleteShortcutList.add(workspaceItem);
                        continue;
                    } else {
                        // -33 has every bit set except 32, so this clears the 32 flag that the
                        // locked branch sets and leaves the other disabled flags as they are.
                        workspaceItem.setShortcutDisabled(workspaceItem.getShortcutDisabled() & -33);
                        workspaceItem.applyFromDeepShortcutInfo(shortcutInfoCompat);
                        workspaceItem.setIcon(LauncherIcons.createShortcutIcon(shortcutInfoCompat, context, true));
                        workspaceItem.setTitle(shortcutInfoCompat.getShortLabel());
                    }
                } else {
                    // Sets the 32 flag; the item stays on the workspace and is still bound as
                    // updated.
                    workspaceItem.setShortcutDisabled(workspaceItem.getShortcutDisabled() | 32);
                }
                updateShortcutList.add(workspaceItem);
            }
        }
        bindUpdatedShortcuts(updateShortcutList, deleteShortcutList, this.mUser);
        // Items are deleted one at a time after binding; only items found missing while unlocked
        // are in this list.
        for (ShortcutInfo forDeletedShortcut : deleteShortcutList) {
            PcModelWriter.deleteItemFromDatabase(context, forDeletedShortcut);
        }
        // Drops every map entry of this user. When the user is locked nothing is added back, so
        // the user has no entries until a later unlock.
        dataModel.getBgDeepShortcutMap().keySet().removeIf(this::isKeyOfUser);
        if (isUserUnlocked) {
            dataModel.updateDeepShortcutMap(null, this.mUser, this.mDeepShortcutManager.queryForAllShortcuts(this.mUser));
        }
        bindDeepShortcuts(dataModel);
    }

    private boolean isKeyOfUser(ComponentKey key) {
        return key.getUser().equals(this.mUser);
    }
}
