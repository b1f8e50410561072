/*
 * Contract for tracking removable icons. It covers looking up records, deciding whether shortcuts,
 * app packages, activities or occupied cells are removable or removed, removing and recovering
 * icons, keeping clone records, and holding a batch-uninstall list. Listeners registered through
 * addOnChangeListener take RemovableIconInfo records, and getInstance hands every caller the
 * implementation that the factory builds.
 */
package com.huawei.android.launcher.removableicon;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.launcher.cust.OccupiedItemInfo;

import java.util.List;
import java.util.Optional;

public interface RemovableIconManager {

    /**
     * Delegates to RemovableIconManagerFactory, whose holder creates a RemovableIconManagerImpl
     * from the given context.
     */
    static RemovableIconManager getInstance(Context context) {
        return RemovableIconManagerFactory.get(context);
    }

    void addCloneInfo(RemovableIconInfo info);

    void addOnChangeListener(RemovableIconListener listener);

    boolean checkCurrentLauncherType();

    boolean checkLauncherType(int type);

    Optional<Intent> createDeepLink(String pkg);

    Optional<ShortcutInfo> createShortcutInfo(RemovableIconInfo icon);

    List<RemovableIconInfo> getAllInfoList();

    Optional<RemovableIconInfo> getIconInfo(String packageName);

    List<RemovableIconInfo> getInfoList(int removed);

    void hideLocalApp(String localPackage);

    void init();

    boolean isBatchUninstall(String packageName);

    boolean isEnabled();

    boolean isLocalAppAvailable(String localPackage);

    boolean isRemovable(ShortcutInfo shortcutInfo);

    boolean isRemovable(UserAppPackage app);

    boolean isRemovable(String packageName, int itemType);

    boolean isRemoved(ShortcutInfo shortcutInfo);

    boolean isRemoved(LauncherActivityInfoCompat info);

    boolean isRemoved(OccupiedItemInfo checkItem, int cellY);

    boolean isRemoved(String packageName);

    boolean isRemoved(String packageName, int flag, int removed);

    int recoverIcon(String packageName, String localPackage);

    int removeIcon(String packageName, String localPackage);

    void setBatchUninstall(List<String> batchIconsList);

    void tryToRemoveLocalIcon(String localPackage);

    void updateCloneInfo(RemovableIconInfo info);

    void updateCloneInfoList(List<RemovableIconInfo> cloneList);
}
