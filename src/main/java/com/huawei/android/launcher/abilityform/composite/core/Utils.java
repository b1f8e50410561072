/*
 * Static helpers for composed ability-form cards on the launcher. They release child-card
 * resources through the launcher's form host, find the app-list shortcut for a package, fetch
 * icon, ad and illustration bitmaps from one content-provider URI, read a screen's rank from the
 * database, choose a card title, and get or query the parent card's status-change controller. The
 * launcher comes from the static Launcher.getLauncher(). Most methods return null, -1, an empty
 * value or false when that launcher or their input is missing, instead of throwing.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridLayout;

import com.huawei.android.launcher.DatabaseHelper;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.provider.itemoperationsprovider.ItemOperationsUtils;
import com.huawei.android.launcher.provider.widgetprovider.QueryAddWidgetDbHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 通用工具类
 */
public class Utils {
    /**
     * 获取小艺提供的图标和角标路径
     */
    private static final Uri URI = Uri.parse("content://com.huawei.ohos.suggestion.provider.AdIconProvider");

    /**
     * 通过资源的组合ID去释放资源
     *
     * @param composedInfo 组合能力卡片
     * @param availableForms 需要移除的卡片信息
     * @param removeDependencyForm 透传给onAbilityHostViewRemoved的删除标志
     */
    public static void releaseChildAbilitiesResource(ComposedAbilitiesInfo composedInfo,
        List<LauncherAbilityFormInfo> availableForms, boolean removeDependencyForm) {
        // The launcher and composedInfo are checked first. The host is then told to remove the
        // forms, and only afterwards is the parent-child relation dissolved, so composedInfo is
        // still linked while the host callback runs.
        Launcher launcher = Launcher.getLauncher();
        if (checkInvalid(launcher, composedInfo)) {
            return;
        }
        launcher.getAbilityFormHost().onAbilityHostViewRemoved(availableForms, removeDependencyForm);
        composedInfo.dissolveParentChildRelation();
    }

    /**
     * 只移除子卡片
     *
     * @param composedInfo 父卡片
     * @param availableForms 父卡片LauncherAbilityFormInfo集合
     * @param parentOperate 是否进行父卡片操作
     */
    public static void onlyRemoveChildAbilitiesResource(ComposedAbilitiesInfo composedInfo,
        List<LauncherAbilityFormInfo> availableForms, boolean parentOperate) {
        Launcher launcher = Launcher.getLauncher();
        if (checkInvalid(launcher, composedInfo)) {
            return;
        }

        // parentOperate goes to the host in the same position as removeDependencyForm in
        // releaseChildAbilitiesResource.
        launcher.getAbilityFormHost().onAbilityHostViewRemoved(availableForms, parentOperate);
        // The other child abilities are dissolved only when fold or landscape info exists;
        // clearResource runs in every case that passes the guard.
        if (composedInfo.getFoldOrLandScapeInfo() != null) {
            composedInfo.dissolveOtherChildAbilitiesResource();
        }
        composedInfo.clearResource();
    }

    /**
     * Shared guard for both release methods: it logs and returns true when the launcher or
     * composedInfo is null, so the caller returns before touching the host.
     */
    private static boolean checkInvalid(Launcher launcher, ComposedAbilitiesInfo composedInfo) {
        if (launcher == null) {
            Logger.err("Utils", "releaseChildAbilitiesResource, fail to get launcher");
            return true;
        } else if (composedInfo == null) {
            Logger.err("Utils", "releaseChildAbilitiesResource, composedInfo is null");
            return true;
        }

        return false;
    }

    /**
     * 找到应用列表的中相同包名的应用图标信息
     *
     * @param appInfo 被找的shortcut信息
     * @return 对应的应用快捷方式
     */
    public static Optional<ShortcutInfo> getSamePackageNameAppShortcutInfo(ShortcutInfo appInfo) {
        if (appInfo == null) {
            Logger.warn("Utils", "getSamePackageNameAppShortcutInfo appInfo is null");
            return Optional.empty();
        }

        // Each missing link (launcher, model or app list) yields an empty result instead of an
        // exception.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getModel() == null
            || Launcher.getLauncher().getModel().getAllAppData() == null) {
            return Optional.empty();
        }

        List<ShortcutInfo> allAppList = Launcher.getLauncher().getModel().getAllAppData();
        // The first match in list order wins, and any later entry for the same package is ignored.
        for (ShortcutInfo app : allAppList) {
            if (isSameShortCutInfo(app, appInfo)) {
                Logger.dbg("Utils",
                    String.format(Locale.ENGLISH, "getSamePackageNameAppShortcutInfo find successed pkg=%s,component=%s",
                        app.getInfoPackageName(), app.getComponent()));
                // app is never null here, because isSameShortCutInfo returns false for null
                // entries, so the Optional is always present.
                return Optional.ofNullable(app);
            }
        }
        Logger.warn("Utils",
            String.format(Locale.ENGLISH, "getSamePackageNameAppShortcutInfo find recent intent error not found" +
            " package name %s", appInfo.getInfoPackageName()));
        return Optional.empty();
    }

    /**
     * A match needs an equal package name, the same isCloneApp flag, and a candidate item type of
     * 0 or 1; appInfo's own type is not checked. For example, a candidate of type 2 with the right
     * package is rejected. TextUtils.equals treats two null package names as equal.
     */
    private static boolean isSameShortCutInfo(ShortcutInfo infoList, ShortcutInfo appInfo) {
        boolean isSame = false;
        if (infoList == null || appInfo == null) {
            return isSame;
        }
        // 只比较item类型为0或1的条目
        boolean isShortcut = infoList.getItemType() == 0 || infoList.getItemType() == 1;
        if (TextUtils.equals(appInfo.getInfoPackageName(), infoList.getInfoPackageName())
            && infoList.isCloneApp == appInfo.isCloneApp && isShortcut) {
            isSame = true;
        }
        return isSame;
    }

    /**
     * 判断当前应用是否位于组合能力卡片内部
     *
     * @param view 当前应用icon View
     * @return 是否位于组合能力卡片内
     */
    public static boolean isAppInComposedAbilityFormView(View view) {
        // Both conditions must hold: the parent is a GridLayout and the tag is a RecommendAppInfo.
        // An icon tagged RecommendAppInfo under some other parent returns false.
        if ((view == null) || (view.getParent() == null)) {
            return false;
        }
        if (!(view.getParent() instanceof GridLayout)) {
            return false;
        }

        Object tagObj = view.getTag();
        if (tagObj instanceof RecommendAppInfo) {
            return true;
        }

        return false;
    }

    /**
     * 获取角标图标
     *
     * @param packageName 包名
     * @return 成功返回角标图标，否则返回NULL
     */
    public static Bitmap getMenuIconBitmap(String packageName) {
        // A null or empty package name returns null without calling the provider.
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        Bundle result = null;
        // Any exception from the provider call is logged and turned into a null result, so callers
        // only ever see a bitmap or null.
        try {
            result = ProviderCallUtils.providerCall(Launcher.getLauncher(), URI,
                "getMenuIcon",
                packageName, null).orElse(null);
        } catch (IllegalArgumentException e) {
            Logger.err("Utils", "getMenuIconBitmap IllegalArgumentException");
            result = null;
        } catch (Exception ex) {
            Logger.err("Utils", "getMenuIconBitmap Exception");
            result = null;
        }
        if (result == null) {
            return null;
        }
        // The bitmap is read from the "menu_icon" key; it is null if the bundle lacks that key.
        return result.getParcelable("menu_icon");
    }

    /**
     * 获取 ad icon
     *
     * @param packageName 包名
     * @return 成功返回 ad icon，否则返回 null
     */
    public static Bitmap getAdBitmap(String packageName) {
        // Unlike getMenuIconBitmap, packageName goes through unchecked and nothing is caught, so
        // any exception thrown by providerCall reaches the caller.
        Bundle result = ProviderCallUtils
                .providerCall(
                        Launcher.getLauncher(),
                        URI,
                        "getAdIcon",
                        packageName,
                        null).orElse(null);
        if (result == null) {
            return null;
        }
        return result.getParcelable("ad_icon");
    }

    /**
     * 获取小艺插画
     *
     * @param pkgToBitmapPath 插画位图存放路径
     * @return 成功返回 插画位图，否则返回 null
     */
    public static Bitmap getIllustrationResFromXiaoYi(String pkgToBitmapPath) {
        if (TextUtils.isEmpty(pkgToBitmapPath)) {
            return null;
        }
        Bundle result = ProviderCallUtils.providerCall(Launcher.getLauncher(), URI,
            "getIllustrationRes", pkgToBitmapPath, null)
            .orElse(null);
        if (result == null) {
            return null;
        }
        // The path string is both the argument of the call and the key under which the returned
        // bundle holds the bitmap.
        return result.getParcelable(pkgToBitmapPath);
    }

    /**
     * 判断推荐应用是否同时带有deeplink和图标地址
     *
     * @param recommendAppInfo 推荐应用信息
     * @return deeplink和图标地址都不为空时返回true
     */
    public static boolean isDeepLinkRecommendAppInfo(RecommendAppInfo recommendAppInfo) {
        if (recommendAppInfo == null) {
            return false;
        }
        // Both fields must be non-empty: a deeplink with an empty iconUrl gives false.
        return !TextUtils.isEmpty(recommendAppInfo.getDeeplink())
                && !TextUtils.isEmpty(recommendAppInfo.getIconUrl());
    }
    /**
     * 根据屏幕ID从screens表中查询桌面序号，数据库不可用时返回-1
     * @param screenId 屏幕ID
     * @return 桌面序号
     */
    public static int getScreenRankByScreenId(int screenId) {
        // Returns -1 when no database helper is available. Otherwise it opens the writable
        // database and asks QueryAddWidgetDbHelper for the rank, passing screenId as a string plus
        // the current launcher type.
        DatabaseHelper databaseHelper = ItemOperationsUtils.getDatabaseHelper();
        if (databaseHelper == null) {
            Logger.warn("Utils","getScreenRankByScreenId openHelper is null.");
            return -1;
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int launcherType = LauncherApplication.getLauncherPolicy().getLauncherType();
        return QueryAddWidgetDbHelper.dbGetScreenRankByScreenId(databaseHelper, db, String.valueOf(screenId), launcherType);
    }

    /**
     * 获取组合卡片名称
     *
     * @param itemInfo 类型信息
     * @return 组合卡片名称
     */
    public static String getTitle(ItemInfo itemInfo){
        if (itemInfo == null) {
            Logger.warn("Utils","getTitle itemInfo is null.");
            return "";
        }
        // A composed card with a non-empty portfolio name uses that name. Every other case,
        // including a composed card with an empty name, falls back to the item's own title, or ""
        // when that title is null.
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
            ComposedAbilitiesInfo composedInfo = abilityFormInfo.getComposedInfo();
            if (composedInfo != null) {
                String portfolioName = composedInfo.getPortfolioName();
                if (!TextUtils.isEmpty(portfolioName)) {
                    return portfolioName;
                }
            }
        }
        return Optional.ofNullable(itemInfo.getTitle())
            .map(CharSequence::toString)
            .orElse("");
    }

    /**
     * 获取父能力卡片状态切换控制器
     *
     * @param currentContext 当前上下文
     * @param commandBean 当前command，用于初始化控制器
     * @return ParentAbilityLauncherStatusChangeController 控制器
     */
    public static ParentAbilityLauncherStatusChangeController getParentStatusChangeController(
            Context currentContext, Command commandBean) {
        // Returns null when the command, its data, or the parent view found by parentAbilityFormId
        // is missing.
        if (commandBean == null || commandBean.getData() == null) {
            return null;
        }

        AbilityFormHostView hostView =
                AbilityFormUtil.findParentAbilityView(commandBean.getData().getParentAbilityFormId());
        if (hostView == null) {
            return null;
        }
        ParentAbilityLauncherStatusChangeController targetController = hostView.getStatusChangeController();
        // The parent view's existing controller is reused and refreshed with the new command. A
        // newly built controller is not stored on the host view here, so each call while the view
        // has none builds another one.
        if (targetController != null) {
            targetController.updateData(commandBean);
        } else {
            targetController = new ParentAbilityLauncherStatusChangeController(currentContext, commandBean);
        }

        return targetController;
    }

    /**
     * 判断父卡片所在桌面的状态是否发生变化
     *
     * @param commandBean 当前command，用于校验桌面状态
     * @return boolean 状态是否变化
     */
    public static boolean isLauncherStatusChanged(Command commandBean) {
        if (commandBean == null) {
            return false;
        }
        ComposedAbilitiesInfo currentComposedAbilitiesInfo = commandBean.getData();
        if (currentComposedAbilitiesInfo == null) {
            return false;
        }

        // 查找父卡片视图
        AbilityFormHostView currentHostView =
                AbilityFormUtil.findParentAbilityView(currentComposedAbilitiesInfo.getParentAbilityFormId());
        if (currentHostView == null) {
            return false;
        }

        ParentAbilityLauncherStatusChangeController targetController = currentHostView.getStatusChangeController();
        // A parent view without a controller counts as a status change. A missing command, data or
        // parent view counts as no change.
        if (targetController == null) {
            return true;
        }

        return targetController.isLauncherStatusChanged();
    }
}
