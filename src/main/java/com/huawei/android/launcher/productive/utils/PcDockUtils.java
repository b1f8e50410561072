/*
 * Static helpers for the desktop-mode launcher's dock: they map tasks and saved keys to
 * ShortcutInfo entries, answer hit-tests and drag state, and hide the dock or announce dock
 * clicks. Most methods fetch the launcher singleton on every call and return false or empty, or do
 * nothing, when it or its controller, model or config is null. getRealInfo tries the model's
 * task-header lookup first and then getIconInfo, which either scans all app data through
 * getAppIconInfo or matches one special-cased package by title. getLoadAppIconInfo parses a
 * persisted key and searches app data, then workspace and id-map items, then falls back to package
 * name. The drag flag lives in the launcher config's PcHomeLauncherState; setDockDraggingState
 * writes it, and isDockDragging and the immersive hide path read it.
 */
package com.huawei.android.launcher.productive.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcIconViewBadgeHelper;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.productive.config.configs.PcHomeLauncherState;
import com.huawei.android.launcher.productive.dock.PcDockController;
import com.huawei.android.launcher.productive.dock.PcDockLayoutInfo;
import com.huawei.android.launcher.productive.dock.view.PcBubbleLayout;
import com.huawei.android.launcher.productive.rencent.quickstep.PcRecentsModel;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.views.icon.IconViewBadgeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * Dock栏工具类
 *
 */
public class PcDockUtils {
    /**
     * 根据包名获取图标信息
     *
     * @param taskPackageName taskPackageName
     * @param userId userId
     * @return Optional<ShortcutInfo> Optional<ShortcutInfo>
     */
    public static Optional<ShortcutInfo> getAppIconInfo(String taskPackageName, int userId) {

        // A null key cannot be split, so it yields empty before any parsing.
        if (taskPackageName == null) {
            Logger.info("PcDockUtils ", "getAppIconInfo return empty taskPackageName is null");
            return Optional.empty();
        }

        // The key may be "package/class": "a.b/a.b.Main" gives package "a.b" and class "a.b.Main",
        // while a bare "a.b" leaves className null so any class matches.
        String[] array = taskPackageName.split("/");
        String packageName = array[0];
        String className = null;
        if (array.length > 1) {
            className = array[1];
        }

        // The package part may hold two names joined by "#other#". For "p1#other#p2/Cls", p1 is
        // tried with class "Cls" and p2 is tried with no class.
        String[] array2 = packageName.split("#other#");
        String packageName1 = array2[0];
        String packageName2 = null;
        if (array2.length > 1) {
            packageName2 = array2[1];
        }

        Optional<ShortcutInfo> value1 = PcDockUtils.getAppIconInfoByName(packageName1, className, userId);

        if (value1.isPresent()) {
            return value1;
        } else {
            // When there is no second name, packageName2 is null and getAppIconInfoByName returns
            // empty at once, so the method falls through to the final empty result.
            Optional<ShortcutInfo> value2 = PcDockUtils.getAppIconInfoByName(packageName2, null, userId);
            if (value2.isPresent()) {
                return value2;
            }
        }

        Logger.info("PcDockUtils ", "getAppIconInfo return empty cannot find info:" + taskPackageName);

        return Optional.empty();
    }

    /**
     * Scans every app entry in the model and returns the first one whose intent component matches
     * the package and, if className is given, also the class. The user check below can skip an
     * entry and keep scanning.
     */
    private static Optional<ShortcutInfo> getAppIconInfoByName(String taskPackageName, String className, int userId) {
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (taskPackageName == null || pcHomeLauncher == null || pcHomeLauncher.getModel() == null) {
            Logger.info("PcDockUtils ", "getAppIconInfoByName return empty taskPackageName:" + taskPackageName + " launcher:" + pcHomeLauncher);
            return Optional.empty();
        }
        Logger.info("PcDockUtils ", "getAppIconInfoByName taskPackageName:" + taskPackageName + " className:" + className);

        Collection<ShortcutInfo> appsList = pcHomeLauncher.getModel().getAllAppData();
        for (ShortcutInfo itemInfo : appsList) {
            if (itemInfo != null && itemInfo.getIntent() != null && itemInfo.getIntent().getComponent() != null
                    && taskPackageName.equals(itemInfo.getIntent().getComponent().getPackageName())) {
                if (className == null || className.equals(itemInfo.getIntent().getComponent().getClassName())) {
                    // A userId of -1 disables the user filter, as do entries with no user and ids
                    // that resolve to no user handle.
                    if (userId != -1 && itemInfo.getUser() != null) {
                        UserHandleCompat user = UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(userId));
                        if (user != null && !itemInfo.getUser().equals(user)) {
                            Logger.info("PcDockUtils ", "getAppIconInfoByName not same user");
                            // Skipping instead of returning lets a later entry with the same
                            // package but the requested user still match.
                            continue;
                        }
                    }

                    Logger.info("PcDockUtils ", "getAppIconInfoByName return:" + itemInfo);
                    return Optional.of(itemInfo);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * 判断是否点击到上dock栏
     * @param v
     * @return boolean
     */
    public static boolean isViewInDock(View v) {
        // The pinned area is checked first; the recent area is only consulted when the view is not
        // pinned.
        return isViewInDockPined(v) || isViewInDockRecent(v);
    }

    /**
     * 判断是否固定区域
     * @param v
     * @return boolean boolean
     */
    public static boolean isViewInDockPined(View v) {
        if (v == null) {
            return false;
        }

        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher != null && pcHomeLauncher.getDockController() != null) {
            return pcHomeLauncher.getDockController().isViewInDockPined(v);
        }

        return false;
    }

    /* 判断是否recent区域 */
    public static boolean isViewInDockRecent(View v) {
        if (v == null) {
            return false;
        }

        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher != null && pcHomeLauncher.getDockController() != null) {
            return pcHomeLauncher.getDockController().isViewInDockRecent(v);
        }

        return false;
    }

    /**
     * Delegates to the dock controller; the result is false whenever the view, the launcher or the
     * controller is null.
     */
    public static boolean isViewBeDraging(View v) {
        if (v == null) {
            return false;
        }

        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher != null && pcHomeLauncher.getDockController() != null) {
            return pcHomeLauncher.getDockController().isViewBeDraging(v);
        }

        return false;
    }

    /**
     * 点击Dock栏后退出Dock栏
     */
    public static void exitDockToHide() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return;
        }

        // While the all-apps dialog, the recents dialog or the right-click menu is showing, a dock
        // click must not also hide the dock, so each of these cases returns early.
        if ((launcher.getPcHomeDialog() != null) && launcher.getPcHomeDialog().isShowing()) {
            Logger.info("PcDockUtils ", " exitDockToHide return by APPS is showing do nothing view");
            return;
        }

        if ((launcher.getPcRecentDialog() != null) && launcher.getPcRecentDialog().isShowing()) {
            Logger.info("PcDockUtils ", " exitDockToHide return by recent is showing do nothing view");
            return;
        }

        // PcRightMenuListener是在单例类中，判断右键菜单显示时，背后视图尽量不要触发响应。
        if (PcRightMenuListener.getInstance().isShowing()) {
            Logger.info("PcDockUtils ", " exitDockToHide return by PcRightMenuListener is showing");
            return;
        }

        PcDockController controller = launcher.getDockController();
        // Hiding is requested only in productive immersive mode; outside it the dock stays as it
        // is.
        if (controller != null && PcManagerExUtilities.isProductiveImmersiveMode()) {
            Logger.info("PcDockUtils ", " exitDockToHide changeDockShowStatus dock hide");
            controller.changeDockShowStatus(0);
        }
    }

    /**
     * 判断是否在Dock栏区域
     *
     * @param m 在dock栏中x轴距离
     * @param n 在dock栏中y轴距离
     * @return isClickInDock boolean
     */
    public static boolean isClickInDock(int m, int n) {
        // The coordinates must be in the same space as getDockRect(). Rect.contains includes the
        // left and top edges but excludes the right and bottom ones, so a point exactly on the
        // right edge is outside.
        Logger.info("PcDockUtils ", "isClickInDock eventX:" + m + " eventY:" + n);
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher != null && launcher.getDockController() != null) {
            boolean isClickInDock = launcher.getDockController().getDockRect().contains(m, n);
            Logger.info("PcDockUtils ", "isClickInDock return isClickInDock:" + isClickInDock);
            return isClickInDock;
        }
        return false;
    }

    /**
     * When the launcher or its config is not ready, the new state is dropped silently, and
     * isDockDragging keeps reporting false.
     */
    public static void setDockDraggingState(boolean isDragging) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        boolean invalidLauncher = launcher == null || launcher.getPcConfig() == null;
        if (invalidLauncher) {
            return;
        }

        PcHomeLauncherState state = launcher.getPcConfig().getLauncherState();
        if (state == null) {
            return;
        }

        state.setDockDragging(isDragging);
    }

    /**
     * Reads the flag stored by setDockDraggingState; every missing link in launcher, config or
     * state yields false.
     */
    public static boolean isDockDragging() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        final boolean invalidLauncher = launcher == null || launcher.getPcConfig() == null;
        if (invalidLauncher) {
            return false;
        }

        PcHomeLauncherState state = launcher.getPcConfig().getLauncherState();

        if (state != null) {
            return state.isDockDragging();
        }

        return false;
    }

    /**
     * 隐藏Dock栏
     * @param isRightMenu
     */
    public static void hideDockInProductiveImmersiveModeWhenAction(boolean isRightMenu) {
        Logger.info("PcDockUtils ", "hideDockInProductiveImmersiveModeWhenAction isRightMenu:" + isRightMenu);
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null || launcher.getDockController() == null) {
            Logger.info("PcDockUtils ", "hideDockInProductiveImmersiveModeWhenAction return by null");
            return;
        }
        // For right-menu actions the dock is also kept while the all-apps dialog is showing or the
        // launcher is in the overview state; other callers skip these two checks.
        if (isRightMenu) {
            if (launcher.getPcHomeDialog() != null && launcher.getPcHomeDialog().isShowing()) {
                Logger.info("PcDockUtils ", "hideDockInProductiveImmersiveModeWhenAction return by APPS is showing do nothing view");
                return;
            }
            if (launcher.isInState(PcLauncherState.OVERVIEW)) {
                Logger.info("PcDockUtils ", "hideDockInProductiveImmersiveModeWhenAction return by RECENT is showing do nothing view");
                return;
            }
        }
        PcDockController dockController = launcher.getDockController();
        boolean isProductive = PcManagerExUtilities.isProductiveImmersiveMode();
        Logger.info("PcDockUtils ", "hideDockInProductiveImmersiveModeWhenAction isProductiveImmersiveMode:" + isProductive);
        // Even in immersive mode the dock is not hidden while a dock drag is in progress, so the
        // item being dragged keeps its drop target.
        if (isProductive) {
            boolean isDragging = isDockDragging();
            Logger.info("PcDockUtils ", "hideDockInProductiveImmersiveModeWhenAction isDragging:" + isDragging);
            if (!isDragging) {
                Logger.info("PcDockUtils ", "hideDockInProductiveImmersiveModeWhenAction changeDockShowStatus dock hide");
                dockController.changeDockShowStatus(0);
            }
        }
    }

    /**
     * 设置拖拽陰影
     * @param pcHomeLauncher
     * @param v
     */
    public static void setDragOutline(PcHomeLauncher pcHomeLauncher, View v) {
        // Only BubbleTextView icons get an outline. The launcher's workspace is used first, and
        // the all-apps dialog's workspace when the launcher has none; without either, nothing
        // changes.
        if ((pcHomeLauncher != null) && (v instanceof BubbleTextView)) {
            PcWorkspace workspace = pcHomeLauncher.getWorkspace();
            if (workspace == null && pcHomeLauncher.getPcHomeDialog() != null) {
                workspace = pcHomeLauncher.getPcHomeDialog().getWorkspace();
            }
            if (workspace == null) {
                return;
            }
            BubbleTextView bubbleView = (BubbleTextView) v;
            // The largest outline size is read as a pixel dimension from a resource of the current
            // launcher.
            int dragOutlineAnimationMaxSize =
                    PcHomeLauncher.getLauncher()
                            .getResources()
                            .getDimensionPixelSize(-2147352570);
            // The outline bitmap becomes the icon's top compound drawable, sized to the dock icon
            // square. The badge and bottom mark are hidden, and dynamic icons stop updating so
            // they do not redraw over the outline. This method only ever sets these flags to true.
            Bitmap outlineBmp = workspace.createDragOutline(bubbleView, new Canvas(), dragOutlineAnimationMaxSize);
            Drawable outlineDrawable = new BitmapDrawable(outlineBmp);
            int iconSize = PcDockLayoutInfo.getDockIconSize();
            outlineDrawable.setBounds(0, 0, iconSize, iconSize);
            bubbleView.setNeedHideBadge(true);
            PcDockUtils.setNeedHideBottomMark(bubbleView, true);
            if (bubbleView instanceof DynamicIcon) {
                DynamicIcon dynamicIcon = (DynamicIcon) bubbleView;
                dynamicIcon.setDynamicIconSuspendUpdate(true);
            }
            bubbleView.setCompoundDrawables(null, outlineDrawable, null, null);
        }
    }

    /**
     * 关闭其他窗口
     * @param context context
     * @param view view
     */
    public static void sendDockClickBroadcast(Context context, View view) {
        // The broadcast goes out only for views inside the dock, pinned or recent. Its receivers
        // must hold the named permission.
        if (context == null || !PcDockUtils.isViewInDock(view)) {
            return;
        }

        context.sendBroadcast(new Intent("com.huawei.intent.action.CLICK_DOCK"), "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM");
        Logger.info("PcDockUtils ", "sendDockClickBroadcast close other dialog");
    }

    /**
     * 根据Task获取图标信息
     * @param task task
     * @return shortcutInfo
     */
    public static Optional<ShortcutInfo> getRealInfo(Task task) {
        // A task without a key has nothing to look up, so the result is empty.
        if (task == null || task.key == null) {
            return Optional.empty();
        }

        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();

        if (launcher == null || launcher.getModel() == null) {
            return Optional.empty();
        }

        PcLauncherModel model = launcher.getModel();
        ShortcutInfo shortcutInfo = null;
        if (model != null) {
            // The task key's component and its user, resolved through UserInfoCache, select the
            // model's header entry for that task.
            shortcutInfo =
                    model.getShortcutInfoForTaskHeader(task.key.getComponent(), UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(task.key.userId)));
        }

        // When the model has no header entry, the code falls back to getIconInfo's package or
        // title search.
        if (shortcutInfo == null) {
            Optional<ShortcutInfo> value = PcDockUtils.getIconInfo(task, launcher);
            if (value.isPresent()) {
                shortcutInfo = value.get();
            }
        }

        if (shortcutInfo != null) {
            return Optional.of(shortcutInfo);
        }
        return Optional.empty();
    }

    /**
     * The component's package decides the route: regular packages are looked up across all users
     * with -1, and the one special-cased package is matched by task title instead.
     */
    private static Optional<ShortcutInfo> getIconInfo(Task task, PcHomeLauncher launcher) {
        if (task == null || launcher == null || task.key == null || task.key.getComponent() == null) {
            return Optional.empty();
        }

        String packageName = task.key.getComponent().getPackageName();
        boolean isFastApp = "com.huawei.fastapp".equals(packageName);
        Optional<ShortcutInfo> value = Optional.empty();
        if (!isFastApp) {
            value = PcDockUtils.getAppIconInfo(packageName, -1); // 常量USER_ALL

        } else {
            // The title is taken from the task itself, then from its task description label, and
            // finally from the recents icon cache. A null title after all three makes
            // getFastAppIconInfo return empty.
            String title = task.title;
            if (title == null) {
                if (task.taskDescription != null) {
                    title = task.taskDescription.getLabel();
                }
            }
            if (title == null) {
                PcRecentsModel recentsModel = PcRecentsModel.INSTANCE.get(launcher);
                title = recentsModel.getIconCache().loadActivityTitleInBackground(task);
            }
            value = PcDockUtils.getFastAppIconInfo(packageName, title);
        }
        return value;
    }

    /**
     * Several items can share the special-cased package, so a match needs both the package and an
     * exactly equal title.
     */
    private static Optional<ShortcutInfo> getFastAppIconInfo(String taskPackageName, String appName) {
        if (taskPackageName == null || appName == null) {
            return Optional.empty();
        }

        for (ItemInfo info : PcLauncherModel.getItemsIdMap().values()) {
            if (!(info instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) info;
            // Only shortcuts of item type 7 are considered. The first match in the id map's
            // iteration order wins.
            if (shortcutInfo.getItemType() == 7) {
                Intent intent = shortcutInfo.mIntent;
                if (intent != null) {
                    final ComponentName componentName = intent.getComponent();
                    if (componentName != null && taskPackageName.equals(shortcutInfo.mIntent.getComponent().getPackageName())
                            // 按图标标题区分同一包名下的不同快应用
                            && (appName.equals(shortcutInfo.getTitle()))) {
                        return Optional.of(shortcutInfo);
                    }
                }
            }
        }

        return Optional.empty();
    }

    /**
     * 根据标识符获取单个和组合的info
     *
     * @param launcher 当前启动器
     * @param key 图标标识
     * @return 图标信息
     */
    public static Optional<ShortcutInfo> getLoadAppIconInfo(PcHomeLauncher launcher, String key) {
        if (key == null) {
            return Optional.empty();
        }
        // Keys holding "#user_id#" have the form "intent#user_id#user#user_id#shortcutId", so
        // "X#user_id#U#user_id#S" gives intent X, user U and shortcut S.
        if (key.contains("#user_id#")) {
            Optional<ShortcutInfo> optional = Optional.empty();
            String[] keys = key.split("#user_id#");
            // String.split drops trailing empty strings, so a key ending in an empty shortcut id
            // splits into two parts and returns empty.
            if (keys.length == 3) {
                String intent = keys[0];
                String userId = keys[1];
                // App data is tried first. There the shortcut id is passed as null, so only
                // entries whose intents carry no "shortcut_id" extra can match.
                Optional<ShortcutInfo> appDataInfo = PcDockUtils.getInfoFromAppDatas(launcher, intent, userId);
                if (appDataInfo.isPresent()) {
                    return appDataInfo;
                }
                // The shortcut id taken from the key is never null, so at this step only items
                // whose "shortcut_id" extra equals it match, unless the package fallback applies.
                optional = PcDockUtils.getInfoFromItemIdMap(intent, userId, keys[2]); // shortcutid
                Logger.info("PcDockUtils ", "getLoadAppIconInfo return shortcutInfo:" + optional);
                return optional;
            } else {
                return optional;
            }
        } else {
            // Keys without the marker are treated as plain "package/class" keys and matched for
            // any user.
            return PcDockUtils.getAppIconInfo(key, -1);
        }
    }

    private static Optional<ShortcutInfo> getInfoFromAppDatas(PcHomeLauncher launcher, String intent, String userId) {

        if (intent == null || userId == null) {
            return Optional.empty();
        }
        if (launcher == null || launcher.getModel() == null) {
            return Optional.empty();
        }
        // Returns the first app entry whose intent string and user string equal the key's, with no
        // shortcut id required.
        Collection<ShortcutInfo> appsList = launcher.getModel().getAllAppData();
        for (ShortcutInfo appInfo : appsList) {
            if (PcDockUtils.isFindRightInfo(intent, userId, appInfo, null)) {
                return Optional.of(appInfo);
            }
        }

        return Optional.empty();
    }

    private static Optional<ShortcutInfo> getInfoFromItemIdMap(String intent, String userId, String shortcutId) {

        if (intent == null || userId == null) {
            return Optional.empty();
        }
        Logger.info("PcDockUtils ", "getInfoFromItemIdMap intent:" + intent);
        // Workspace items come before id-map items in the combined list, so a matching workspace
        // item wins over one from the map.
        List<ItemInfo> itemList = PcLauncherModel.getWorkspaceItems();
        itemList.addAll(PcLauncherModel.getItemsIdMap().values());
        for (ItemInfo info : itemList) {
            if (!(info instanceof ShortcutInfo)) {
                continue;
            } else {
                ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                if (PcDockUtils.isFindRightInfo(intent, userId, shortcutInfo, shortcutId)) {
                    return Optional.of(shortcutInfo);
                }
            }
        }

        // 未精确匹配时，按包名兜底查找
        Optional<ShortcutInfo> shortcutInfo = PcDockUtils.getInfoFromItemIdMapByName(intent, itemList);
        if (shortcutInfo.isPresent()) {
            return shortcutInfo;
        }

        return Optional.empty();
    }

    // 通过组件名获取图标信息
    private static Optional<ShortcutInfo> getInfoFromItemIdMapByName(String intent, Collection<ItemInfo> itemList) {
        if (intent == null || itemList == null) {
            return Optional.empty();
        }
        Logger.info("PcDockUtils ", "getInfoFromItemIdMapByName intent:" + intent);
        // Expects the intent's string form to contain "cmp=" exactly once; anything else gives
        // empty.
        String[] intentList = intent.split("cmp=");
        if (intentList.length != 2) {
            return Optional.empty();
        }
        String component = intentList[1];
        // split takes a regex, so "/." matches a slash followed by any one character.
        // "com.ex/.Main }" and "com.ex/com.ex.Main }" both give package "com.ex", while a second
        // slash in the class part makes three pieces and the result empty.
        intentList = component.split("/.");
        if (intentList.length != 2) {
            return Optional.empty();
        }
        String packageName = intentList[0];
        Logger.info("PcDockUtils ", "getInfoFromItemIdMapByName packageName:" + packageName);

        // Compares against each shortcut's own package name and returns the first equal one.
        for (ItemInfo info : itemList) {
            if (!(info instanceof ShortcutInfo)) {
                continue;
            } else {
                ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                String packageInfoName = shortcutInfo.getInfoPackageName();
                if (packageName.equals(packageInfoName)) {
                    return Optional.of(shortcutInfo);
                }
            }
        }

        return Optional.empty();
    }

    private static boolean isFindRightInfo(String intent, String userId, ShortcutInfo info, String shortcutId) {
        // Entries without an intent or a user can never match.
        if (intent == null || userId == null || info == null || info.mIntent == null || info.getUser() == null) {
            return false;
        }
        // Both intents are compared as strings after the "(has extras) " marker is removed, so a
        // stored intent string and a live intent with extras still compare equal. Users are
        // compared through their toString forms.
        String compareIntent1 = PcDockUtils.handleExtraStr(intent);
        String compareIntent2 = PcDockUtils.handleExtraStr(info.mIntent.toString());
        if (!compareIntent1.equals(compareIntent2) || !userId.equals(info.getUser().toString())) {
            return false;
        }
        // shourtId一样，再对比,shortcutId可能为空
        String mShortcutId = info.mIntent.getStringExtra("shortcut_id");
        // Shortcut ids must agree: both null, or both present and equal. When exactly one side has
        // an id, the entry does not match.
        if (mShortcutId == null && shortcutId == null) {
            return true;
        }
        if (mShortcutId != null && shortcutId != null && mShortcutId.equals(shortcutId)) {
            return true;
        }
        return false;
    }

    private static String handleExtraStr(String intent) {
        // The parentheses are escaped because replaceAll takes a regex. Every occurrence of the
        // marker, including its trailing space, is removed.
        String formatIntent = intent.replaceAll("\\(has extras\\) ", "");
        return formatIntent;
    }

    /**
     * 判断是否在Dock栏中
     * @param view
     * @param x
     * @param y
     * @return boolean
     */
    public static boolean isPointInDockArea(View view, float x, float y) {
        if (view == null) {
            return false;
        }

        // Builds the dock icon square centred in the view, in the view's own coordinates. For a
        // view 100 wide and an icon size of 48: left = (100 - 48) / 2 = 26 and right = 74.
        Rect rect = new Rect();
        int dockIconSize = PcDockLayoutInfo.getDockIconSize();
        rect.left = (view.getRight() - view.getLeft() - dockIconSize) / 2;
        rect.top = (view.getBottom() - view.getTop() - dockIconSize) / 2;
        rect.right = rect.left + dockIconSize;
        rect.bottom = rect.top + dockIconSize;

        // All four edges are inclusive. If the view is smaller than the icon, the square starts at
        // a negative offset.
        if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * 判断图标所在气泡布局中的容器是否可见
     * @param view view
     * @return boolean
     */
    public static boolean isPhoneVisible(View view) {
        // True only when the icon sits directly in a PcBubbleLayout whose bubble container exists
        // and is VISIBLE; INVISIBLE and GONE both count as hidden.
        if (view instanceof BubbleTextView && view.getParent() instanceof PcBubbleLayout) {
            PcBubbleLayout layout = (PcBubbleLayout) view.getParent();
            View container = layout.findViewById(R.id.dock_bubble_container);
            if (container != null && container.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * 该方法获取任务的真实componentname
     *
     * @param task task
     * @return 任务的组件名
     */
    public static Optional<ComponentName> getRealComponentName(HwRecentTaskInfoEx task) {
        if (task == null) {
            return Optional.empty();
        }
        // Candidates are tried in order: the base intent's component, then the original, top and
        // real activities. The first non-null one wins, and if all are null the result is empty.
        ComponentName componentName = null;
        if (task.getBaseIntent() != null) {
            componentName = task.getBaseIntent().getComponent();
        }
        if (componentName == null) {
            componentName = task.getOrigActivity();
        }
        if (componentName == null) {
            componentName = task.getTopActivity();
        }
        if (componentName == null) {
            componentName = task.getRealActivity();
        }
        return Optional.ofNullable(componentName);
    }

    /**
     * 获取唯一的可见任务
     * @return ActivityManagerWrapperEx.RunningTaskInfo
     */

    public static ActivityManagerWrapperEx.RunningTaskInfo getTopVisibleTask() {
        // Returns a task only when exactly one visible task is left after filtering. An empty
        // list, no tasks left or several tasks left all give null.
        List<ActivityManagerWrapperEx.RunningTaskInfo> taskInfos = ActivityManagerWrapperEx.getInstance().getVisibleTasks();
        List<ActivityManagerWrapperEx.RunningTaskInfo> needVisibleTasks = new ArrayList<>();
        if (taskInfos == null || taskInfos.isEmpty()) {
            return null;
        }
        for (ActivityManagerWrapperEx.RunningTaskInfo task : taskInfos) {
            if (task == null) {
                continue;
            }
            // 这些窗口模式下的任务不计入
            boolean isWindowMode = task.windowMode == 100
                    || task.windowMode == 101 || task.windowMode == 102;
            if (isWindowMode) {
                continue;
            }
            // 家长控制、桌面和快应用的任务不计入
            boolean hasChildTasks = task.topActivity != null && (("com.huawei.parentcontrol".equals(task.topActivity.getPackageName()))
                    || ("com.huawei.android.launcher".equals(task.topActivity.getPackageName())) || ("com.huawei.fastapp".equals(task.topActivity.getPackageName())));
            if (hasChildTasks) {
                continue;
            }

            needVisibleTasks.add(task);
        }
        if (needVisibleTasks.size() == 1) {
            return needVisibleTasks.get(0); // 返回唯一的可见任务
        }
        return null;
    }

    /**
     * 是否需要隐藏右下角应用角标
     * @param bubbleTextView BubbleTextView
     * @param isHide 是否隐藏
     */
    public static void setNeedHideBottomMark(BubbleTextView bubbleTextView, boolean isHide) {
        if (bubbleTextView == null) {
            return;
        }
        IconViewBadgeHelper badgeHelper = bubbleTextView.getBadgeHelper();
        // Only PcIconViewBadgeHelper has the bottom-mark switch; any other badge helper is left
        // unchanged.
        if (badgeHelper instanceof PcIconViewBadgeHelper) {
            ((PcIconViewBadgeHelper) badgeHelper).setIsBottomMarkNeedHide(isHide);
        }
    }

    /**
     * 是否是应用锁状态
     * @param intent Intent
     * @param uid 用户id
     * @return isLocked
     */
    public static boolean isAppLocked(Intent intent, int uid) {
        if (intent == null) {
            return false;
        }
        // AppLockedManager takes a Task, so the intent and uid are wrapped in a new task key whose
        // remaining fields are zero or null.
        Task mTask = new Task(new Task.TaskKey(0, 0, intent, null, uid, 0L));
        boolean isLocked = AppLockedManager.getAppLockedState(mTask);
        return isLocked;
    }
}
