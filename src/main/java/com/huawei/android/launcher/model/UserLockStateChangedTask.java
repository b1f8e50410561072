/*
 * Brings one user's deep shortcuts (item type 7) on the workspace into line with that user's lock
 * state. init must run before execute because it sets the shortcut manager and user manager. The
 * user counts as unlocked only when the user manager reports unlocked, the pinned-shortcut query
 * succeeds, and the task was not built with isUserLock true. When unlocked, still-pinned shortcuts
 * are refreshed, and the rest are bound as removed and deleted from the database. When locked,
 * every such shortcut gets disable flag 0x20. On both paths the user's cached deep-shortcut map is
 * then rebuilt and rebound.
 */
package com.huawei.android.launcher.model;

import android.content.Context;

import com.huawei.android.launcher.AllIdleAppsList;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherDeferredHandler;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Task to handle changes to user going locked/unlocked.
 */
public class UserLockStateChangedTask extends BaseModelUpdateTask {

    private final UserHandleCompat mUser;
    private DeepShortcutManager mDeepShortcutManager;
    private UserManagerCompat mUserManager;
    /**
     * When true, this forces the locked path even if the user manager reports the user as
     * unlocked.
     */
    private boolean mIsUserLock;

    public UserLockStateChangedTask(UserHandleCompat userHandle, boolean isUserLock) {
        mUser = userHandle;
        mIsUserLock = isUserLock;
    }

    @Override
    public void init(LauncherApplication launcher, LauncherModel lModel,
        AllIdleAppsList appsList, LauncherDeferredHandler uiHandler, BgDataModel dataModel) {
        super.init(launcher, lModel, appsList, uiHandler, dataModel);
        // execute reads both managers, so they are null until this runs.
        mDeepShortcutManager = DeepShortcutManager.getInstance(launcher);
        mUserManager = UserManagerCompat.getInstance(launcher);
    }

    @Override
    public void execute(LauncherApplication app, AllIdleAppsList appsList, BgDataModel bgDataModel) {
        // Null arguments are logged, and the method returns before any shortcut changes.
        if (app == null || bgDataModel == null) {
            Logger.err("UserLockStateChangedTask ", "execute.params is null." +
                "app:" + app + " bgDataModel:" + bgDataModel);
            return;
        }
        boolean unlocked = mUserManager.isUserUnlocked(mUser);
        // Stays empty on the locked path, so no workspace shortcut can match it.
        Map<ShortcutKey, ShortcutInfoCompat> activeShortcutsMap = new HashMap(8);

        if (unlocked) {
            List<ShortcutInfoCompat> shortcuts = mDeepShortcutManager.queryForPinnedShortcuts(null, mUser);
            // A failed query or a lock request falls back to the locked path. This matters because
            // an empty map would send every shortcut to the removal list and delete it from the
            // database.
            if (mDeepShortcutManager.wasLastCallSuccess() && !mIsUserLock) {
                for (ShortcutInfoCompat shortcut : shortcuts) {
                    // Keyed by ShortcutKey so workspace items can be matched through
                    // ShortcutKey.fromItemInfo.
                    activeShortcutsMap.put(ShortcutKey.fromInfo(shortcut), shortcut);
                }
            } else {
                unlocked = false;
            }
        }

        // Update the workspace to reflect the changes to updated shortcuts residing on it.
        updateShortcutIfNeeded(bgDataModel, activeShortcutsMap, app.getApplicationContext(), unlocked);
    }

    private void updateShortcutIfNeeded(BgDataModel bgDataModel,
        Map<ShortcutKey, ShortcutInfoCompat> activeShortcutsMap,
        Context context, boolean isUnlocked) {
        List<ShortcutInfo> matchedItems = new ArrayList<>(16);
        List<ShortcutInfo> unmatchedItems = new ArrayList<>(16);
        // Walks every item in the model. Items of another type, another user, or not of the
        // ShortcutInfo class are skipped.
        for (ItemInfo info : bgDataModel.getItemsIdMap().values()) {
            // Only deep shortcuts (item type 7) of this user are affected.
            if (info.getItemType() != 7 ||
                !mUser.equals(info.getUser()) || !(info instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            if (isUnlocked) {
                ShortcutKey pinnedShortcut = ShortcutKey.fromItemInfo(shortcutInfo);
                ShortcutInfoCompat details = activeShortcutsMap.get(pinnedShortcut);
                // Refresh the shortcut if it is still pinned, otherwise collect it for removal.
                if (details != null) {
                    // Clears only bit 0x20 and keeps the other disable bits; for example, 0x21
                    // becomes 0x01.
                    shortcutInfo.setShortcutDisabled(
                        shortcutInfo.getShortcutDisabled() & ~0x20);
                    shortcutInfo.applyFromDeepShortcutInfo(details);
                    // The icon and title are rebuilt from the current system shortcut details, not
                    // from stored values.
                    shortcutInfo.setIcon(LauncherIcons.createShortcutIcon(details, context, true));
                    shortcutInfo.setTitle(details.getShortLabel());
                    matchedItems.add(shortcutInfo);
                } else {
                    unmatchedItems.add(shortcutInfo);
                    continue;
                }
            } else {
                // Mark the shortcut as disabled (flag 0x20) while the user is locked.
                shortcutInfo.setShortcutDisabled(
                    shortcutInfo.getShortcutDisabled() | 0x20);
                // Locked shortcuts go to the matched list, so they are rebound as disabled rather
                // than removed.
                matchedItems.add(shortcutInfo);
            }
        }
        // Both lists are bound before the database deletes below.
        bindUpdatedShortcuts(matchedItems, unmatchedItems, mUser, false);
        // Remove unmatched entries from the database.
        for (ShortcutInfo unmatchedItem : unmatchedItems) {
            // Each unmatched shortcut is deleted from the database one at a time.
            ModelWriter.deleteItemFromDatabase(context, unmatchedItem);
        }
        // Drops all of this user's cached deep-shortcut keys in either state, so a locked user is
        // left with none.
        bgDataModel.getBgDeepShortcutMap().keySet().removeIf(key -> key.getUser().equals(mUser));
        if (isUnlocked) {
            // Refills the user's entries from a full shortcut query, but only when unlocked.
            bgDataModel.updateDeepShortcutMap(null, mUser, mDeepShortcutManager.queryForAllShortcuts(mUser));
        }
        // Rebinds the deep-shortcut map on both paths so the UI reflects the cleared or refilled
        // entries.
        bindDeepShortcuts(bgDataModel);
    }
}
