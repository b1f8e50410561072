/*
 * Finds the ShortcutInfo shown for a recent task and builds string keys that identify dock icons.
 * getRealInfo first asks the model by the task's component and user, then falls back to scanning
 * loaded items: by package for ordinary apps, or by package and title for the two host packages
 * named in the constants. The set builders read each BubbleTextView in a hotseat layout, derive
 * its key with getRecentsKeyOfShortcut and gather the keys in a set, so icons with equal keys
 * count once. Lookups answer with an empty Optional or an empty set rather than null.
 */
package com.huawei.android.launcher.productivity.utilities;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.utils.system.UserInfoCache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

/**
 * 启停坞边快速信息工具
 */
public class ProductivityDockInfoUtilities {
    private static final String FASTAPP_PACKAGENAME = "com.huawei.fastapp";

    private static final String HSL_PACKAGENAME = "com.huawei.hsl";

    /**
     * Item type that marks fast-app shortcuts in the item map; only items of this type are matched
     * by title.
     */
    private static final int ITEM_TYPE_FAST_APP = 7;

    private static final int INITIAL_CAPACITY = 8;

    /**
     * 获取应用的真实shortcutInfo
     *
     * @param curTask 应用对应的task
     * @return ShortcutInfo
     */
    public static Optional<ShortcutInfo> getRealInfo(Task curTask) {
        if (curTask == null || curTask.key == null) {
            return Optional.empty();
        }
        // 先尝试从模型中获取task对应的图标信息
        LauncherModel model = LauncherApplication.getActiveInstance().getModel();
        ShortcutInfo info = null;
        if (model != null) {
            // The task's user id is turned into a user handle, so the same component under another
            // user resolves to that user's shortcut.
            info = model.getShortcutInfoForTaskHeader(
                    curTask.key.getComponent(),
                    UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(curTask.key.userId)),
                    true).orElse(null);
        }

        // Fallback when the model is absent or has no matching shortcut for the task.
        if (info == null) {
            Optional<ShortcutInfo> iconInfo = getIconInfo(curTask);
            if (iconInfo.isPresent()) {
                info = iconInfo.get();
            }
        }

        if (info == null) {
            return Optional.empty();
        }

        return Optional.of(info);
    }

    private static Optional<ShortcutInfo> getIconInfo(Task curTask) {
        if (curTask == null || curTask.key == null || curTask.key.getComponent() == null) {
            return Optional.empty();
        }

        Optional<ShortcutInfo> iconShortcutInfo = Optional.empty();
        // For the two host packages several items may share a package name, so those are matched
        // by title too; other packages are matched by package alone.
        String pkgName = curTask.key.getComponent().getPackageName();
        boolean isFastApp = FASTAPP_PACKAGENAME.equals(pkgName);
        boolean isHsl = HSL_PACKAGENAME.equals(pkgName);
        if (isFastApp || isHsl) {
            // Title sources in order: task title, then task description label, then a background
            // load from the recents icon cache; if all give null, the lookup is empty.
            String title = curTask.title;
            if (title == null && curTask.taskDescription != null) {
                title = curTask.taskDescription.getLabel();
            }
            // 获取快应用标题
            if (title == null) {
                title = RecentsModel.INSTANCE.get(
                        Launcher.getLauncher()).getIconCache().loadActivityTitleInBackground(curTask);
            }
            iconShortcutInfo = getFastAppIconInfo(pkgName, title);
        } else {
            iconShortcutInfo = getAppIconInfo(pkgName);
        }

        return iconShortcutInfo;
    }

    private static Optional<ShortcutInfo> getAppIconInfo(String appPkgName) {
        Launcher launcher = Launcher.getLauncher();
        if (appPkgName == null || launcher == null) {
            return Optional.empty();
        }

        // The first item whose package matches wins, so for a package with several entries the
        // result depends on model order, and the user is not compared.
        for (ShortcutInfo appInfo : launcher.getModel().getAllAppData()) {
            if (appInfo.mIntent == null || appInfo.mIntent.getComponent() == null) {
                continue;
            }
            if (appPkgName.equals(appInfo.mIntent.getComponent().getPackageName())) {
                return Optional.of(appInfo);
            }
        }
        return Optional.empty();
    }

    private static Optional<ShortcutInfo> getFastAppIconInfo(String fastAppPkgName, String fastAppTitle) {
        if (fastAppPkgName == null || fastAppTitle == null) {
            return Optional.empty();
        }

        // Scans every item in the global id map; a match needs the fast-app item type, a component
        // with the same package, and an equal title.
        Iterator<ItemInfo> iterator = LauncherModel.getItemsIdMap().values().iterator();
        while (iterator.hasNext()) {
            ItemInfo appInfo = iterator.next();
            if (!(appInfo instanceof ShortcutInfo)) {
                continue;
            }
            if (((ShortcutInfo) appInfo).getItemType() != ITEM_TYPE_FAST_APP) {
                continue;
            }
            Intent intent = ((ShortcutInfo) appInfo).mIntent;
            if (intent == null || intent.getComponent() == null) {
                continue;
            }
            if (fastAppPkgName.equals(
                    ((ShortcutInfo) appInfo).mIntent.getComponent().getPackageName())) {
                if (fastAppTitle.equals(((ShortcutInfo) appInfo).getTitle())) {
                    return Optional.of((ShortcutInfo) appInfo);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 获取当前图标列表信息
     *
     * @param hotseat 桌面坞边
     * @return 返回信息列表
     */
    public static Set<String> getHotseatPinedInfoSets(Hotseat hotseat) {
        // A new mutable set is returned on each call; a missing hotseat, layout or container
        // yields an empty one.
        Set<String> pinedInfos = new HashSet<>(INITIAL_CAPACITY);
        if (hotseat == null || hotseat.getLayout() == null
                || hotseat.getLayout().getShortcutsAndWidgets() == null) {
            return pinedInfos;
        }

        ShortcutAndWidgetContainer container = hotseat.getLayout().getShortcutsAndWidgets();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i, 0);
            if (!(child instanceof BubbleTextView)) {
                continue;
            }

            // Icons whose info yields no key are skipped, and duplicate keys collapse into one set
            // entry.
            Optional<String> pinInfo = getViewInfoKey((BubbleTextView) child);
            if (!pinInfo.isPresent()) {
                continue;
            }
            pinedInfos.add(pinInfo.get());
        }

        return pinedInfos;
    }

    /**
     * 获取当前图标列表信息
     *
     * @param hotseat 桌面坞边
     * @return 返回信息列表
     */
    public static Set<String> getMobileLayoutInfoSets(Hotseat hotseat) {
        Set<String> layoutInfos = new HashSet<>(INITIAL_CAPACITY);
        if (hotseat == null || hotseat.getLayout() == null
                || hotseat.getLayout().getShortcutsAndWidgets() == null) {
            return layoutInfos;
        }

        // Same as getHotseatPinedInfoSets but reads the mobile layout; an absent mobile layout
        // gives an empty set.
        if (hotseat.getMobileLayout() == null) {
            return layoutInfos;
        }

        ShortcutAndWidgetContainer container = hotseat.getMobileLayout().getShortcutsAndWidgets();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i, 0);
            if (!(child instanceof BubbleTextView)) {
                continue;
            }

            Optional<String> pinInfo = getViewInfoKey((BubbleTextView) child);
            if (!pinInfo.isPresent()) {
                continue;
            }
            layoutInfos.add(pinInfo.get());
        }

        return layoutInfos;
    }

    /**
     * 获取图标的关键信息
     *
     * @param view shortcutInfo
     * @return 关键信息
     */
    public static Optional<String> getViewInfoKey(View view) {
        if (!(view instanceof BubbleTextView)) {
            return Optional.empty();
        }
        // Empty when the view's info is null or has no intent, or, unless it is a combination
        // shortcut, no component.
        Optional<String> recentsKeyOfShortcut = getRecentsKeyOfShortcut(((BubbleTextView) view).getInfo());
        return recentsKeyOfShortcut.isPresent() ? Optional.of(recentsKeyOfShortcut.get()) : Optional.empty();
    }

    /**
     * 获取应用的信息 快应用需要适配
     *
     * @param shortcutInfo shortcutInfo
     * @return 应用的信息Intent 需要判空
     */
    public static Optional<String> getRecentsKeyOfShortcut(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null || shortcutInfo.mIntent == null) {
            return Optional.empty();
        }

        // A combination key joins the primary and secondary component names with a hyphen; this
        // check comes before the component test, so the combination needs no component of its own.
        if (shortcutInfo instanceof CombinationShortcutInfo) {
            CombinationShortcutInfo combinationInfo = (CombinationShortcutInfo) shortcutInfo;
            return Optional.of(combinationInfo.getPrimShortcut().getComponentName() + "-"
                    + combinationInfo.getSecShortcut().getComponentName());
        }

        ComponentName componentName = shortcutInfo.mIntent.getComponent();
        if (componentName == null) {
            return Optional.empty();
        }
        // The key concatenates the component string, the clone flag and the shortcut id with no
        // separators; a missing id appends the text null, e.g.
        // ComponentInfo{com.example/.Main}falsenull. A clone and its original, or two shortcuts of
        // one activity, therefore get different keys.
        String shortcutId = shortcutInfo.mIntent.getStringExtra("shortcut_id");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(componentName.toString());
        stringBuilder.append(shortcutInfo.isCloneApp);
        stringBuilder.append(shortcutId);
        return Optional.of(stringBuilder.toString());
    }
}
