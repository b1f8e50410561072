/*
 * Resolves exit animations for items shown inside a composed service card. Before a child is
 * launched, the setExitInfo methods record the parent's package, user and form ID and the child's
 * package, form ID and clone flag in the shared ExitAppAnimationManager singleton. On exit,
 * getAnimInfoForAbilityForm reads that recorded state back and finds the matching child form or
 * child app icon in the parent's composed info. It then computes the clicked view's on-screen
 * center, snaps to the parent's page and wraps the result in an ExitAnimationInfo. The remaining
 * predicates classify a clicked view or animation info by its tag and intent.
 */
package com.huawei.android.launcher.abilityform.composite.core.animation;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * 原子化服务卡片子卡及子图标退出动效工具类
 */
public class LauncherFormChildAnimationProxyUtils {
    private static final String TAG = "LauncherFormChildAnimationProxyUtils";

    /**
     * 拉起辅助能力前先做初始化
     * @param hostView AbilityFormHostView 为空时不做处理
     */
    public static void setExitInfo4CeliaChildAbility(AbilityFormHostView hostView) {
        // Only host views whose tag is form info are handled; anything else is logged and ignored,
        // and the overload applies its own stricter checks.
        if (hostView == null || !(hostView.getTag() instanceof LauncherAbilityFormInfo)) {
            Logger.warn(TAG, "setExitInfo4CeliaChildAbility view is invalid or view.getTag");
            return;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) hostView.getTag();
        setExitInfo4CeliaChildAbility(info);
    }

    /**
     * 拉起辅助能力前先做初始化，仅处理infoType为2且有父卡的子能力
     *
     * @param abilityFormInfo LauncherAbilityFormInfo 为空时不做处理
     */
    public static void setExitInfo4CeliaChildAbility(LauncherAbilityFormInfo abilityFormInfo) {
        // Only info type 2 with a parent in its composed info qualifies; everything else returns
        // with an info log and leaves the manager untouched.
        if (abilityFormInfo == null || abilityFormInfo.getInfoType() != 2
                || abilityFormInfo.getComposedInfo() == null
                || abilityFormInfo.getComposedInfo().getParentInfo() == null) {
            Logger.info(TAG, "setExitInfo4CeliaChildAbility is not celia suggestion ability");
            return;
        }

        LauncherAbilityFormInfo parentInfo = abilityFormInfo.getComposedInfo().getParentInfo();
        // The child's grid cell takes the parent's screen ID, so the child reports the same screen
        // as the parent card it is displayed in.
        abilityFormInfo.getGridCell().setScreenId(parentInfo.getGridCell().getScreenId());
        Logger.info(TAG, String.format(Locale.ENGLISH, "package=%s id=%d", abilityFormInfo.getInfoPackageName(),
                abilityFormInfo.getFormId()));
        ExitAppAnimationManager exitAppAnimationManager = ExitAppAnimationManager.getInstance();
        // Argument order is parent package, parent user, parent form ID, child package, child form
        // ID; a non-zero child form ID stored here is what later routes getAnimInfoForAbilityForm
        // to the child-form lookup.
        exitAppAnimationManager.setExitAppPackageInfo(parentInfo.getInfoPackageName(),
                parentInfo.getUser(),
                parentInfo.getFormId(),
                abilityFormInfo.getInfoPackageName(),
                abilityFormInfo.getFormId());
        exitAppAnimationManager.setExitAbilityBundleName(abilityFormInfo.getBundleName());
    }


    /**
     * 拉起子能力图标前先做初始化
     *
     * @param appInfo RecommendAppInfo 为空时不做处理
     */
    public static void setExitInfo4CeliaChildIcon(RecommendAppInfo appInfo) {
        // A child icon without a parent form has no card to animate back to, so nothing is
        // recorded.
        if (appInfo == null || appInfo.getParentAbilityInfo() == null) {
            Logger.warn(TAG, "setExitInfo4ChildIcon appInfo is invalid or appInfo.getParentAbilityInfo");
            return;
        }

        LauncherAbilityFormInfo parentAbilityInfo = appInfo.getParentAbilityInfo();
        Logger.info(TAG, String.format(Locale.ENGLISH, "package=%s id=%d", appInfo.getInfoPackageName(),
                parentAbilityInfo.getFormId()));
        ExitAppAnimationManager exitAppAnimationManager = ExitAppAnimationManager.getInstance();
        // Unlike the child-form path, the icon path reinitialises the manager before recording new
        // values.
        exitAppAnimationManager.initExitAbilityManager();
        // The user comes from the icon rather than the parent, and 0 is passed as the child form
        // ID; once stored, that zero steers getAnimInfoForAbilityForm to the icon lookup instead
        // of the child-form lookup.
        exitAppAnimationManager.setExitAppPackageInfo(parentAbilityInfo.getInfoPackageName(),
                appInfo.getUser(),
                parentAbilityInfo.getFormId(),
                appInfo.getPackageName(),
                0L);
        // The clone flag is compared in findChildAppIconInfoByAbility, so a cloned app and its
        // original with the same package name resolve to different icons.
        exitAppAnimationManager.setIsCloneApp(appInfo.isCloneApp);
    }

    /**
     * 通知退出动效不需要执行
     *
     * @param view Clicked child icon view.
     */
    public static void setFormClickTypeNoAnim(View view) {
        // Views not tagged with RecommendAppInfo are ignored silently, without a log.
        if (view == null || !(view.getTag() instanceof RecommendAppInfo)) {
            return;
        }
        RecommendAppInfo info = (RecommendAppInfo) view.getTag();
        ExitAppAnimationManager.getInstance().set2CenterOfScreenPackageName(info.getInfoPackageName());
    }

    /**
     * 以子卡为起点获取退出动效信息，动效目标为父卡
     * @param childFormInfo 被点击的子卡
     * @param isClose 透传给getCenterPoint
     * @return 退出动效信息，参数无效时为空
     */
    private static Optional<ExitAnimationInfo> getAnimInfoForAbilityFormByForm(LauncherAbilityFormInfo childFormInfo, boolean isClose) {
        if (childFormInfo == null) {
            Logger.warn(TAG, "getAnimInfoForAbilityFormByForm childFormInfo is invalid");
            return Optional.empty();
        }

        // The parent is the animation target while the clicked child host view stays the start
        // view, so a child without composed info or parent yields nothing.
        LauncherAbilityFormInfo parentInfo = childFormInfo.getComposedInfo() == null
                ? null : childFormInfo.getComposedInfo().getParentInfo();
        if (parentInfo == null) {
            Logger.warn(TAG, "getAnimInfoForAbilityFormByForm parentAbilityInfo is invalid");
            return Optional.empty();
        }

        AbilityFormHostView clickedHostView = childFormInfo.getAbilityFormHostView();
        Point centerPoint = getCenterPoint(clickedHostView, parentInfo.getAbilityFormHostView(), isClose).orElse(null);
        if (centerPoint == null) {
            return Optional.empty();
        }

        // Snapping to the parent's page happens only after a center point was found, so invalid
        // geometry leaves the current page unchanged.
        ExitAppAnimationManager.getInstance().snapToExitAppPage(parentInfo);

        return getExitAnimationInfo(parentInfo, clickedHostView, centerPoint);
    }

    private static Optional<ExitAnimationInfo> getExitAnimationInfo(LauncherAbilityFormInfo abilityFormInfo,
                                                                    View clickView, Point centerPoint) {
        // The center point becomes the animation coordinates, the given form info becomes the
        // target, and the clicked view is kept as the source view.
        ExitAnimationInfo exitAnimationInfo = new ExitAnimationInfo();
        exitAnimationInfo.setX(centerPoint.x);
        exitAnimationInfo.setY(centerPoint.y);
        exitAnimationInfo.setInfo(abilityFormInfo);
        exitAnimationInfo.setView(clickView);
        return Optional.of(exitAnimationInfo);
    }


    private static Optional<ExitAnimationInfo> getAnimInfoForAbilityFormByIcon(RecommendAppInfo recommendAppInfo, boolean isClose) {
        if (recommendAppInfo == null || recommendAppInfo.getParentAbilityInfo() == null) {
            Logger.warn(TAG, "getAnimInfoForAbilityFormByIcon childInfo is invalid");
            return Optional.empty();
        }

        // The icon view can be absent even when the info exists, and without it no geometry can be
        // measured.
        BubbleTextView clickView = recommendAppInfo.getIconView();
        if (clickView == null) {
            Logger.warn(TAG, "getAnimInfoForAbilityFormByIcon clickView is invalid");
            return Optional.empty();
        }

        LauncherAbilityFormInfo parentAbilityInfo = recommendAppInfo.getParentAbilityInfo();
        Point centerPoint = getCenterPoint(clickView, parentAbilityInfo.getAbilityFormHostView(), isClose).orElse(null);
        if (centerPoint == null) {
            return Optional.empty();
        }

        ExitAppAnimationManager.getInstance().snapToExitAppPage(parentAbilityInfo);

        return getExitAnimationInfo(parentAbilityInfo, clickView, centerPoint);
    }

    private static Optional<LauncherAbilityFormInfo> findChildFormInfoByForm(LauncherAbilityFormInfo formInfo,
                                                                             String childPackageName) {
        // Both a form and a non-empty package name are required, because matching depends on both.
        if (formInfo == null || TextUtils.isEmpty(childPackageName)) {
            Logger.warn(TAG, "findChildFormInfoByForm childPackageName or formInfo is null");
            return Optional.empty();
        }

        ComposedAbilitiesInfo composedInfo = formInfo.getComposedInfo();
        if (composedInfo == null) {
            Logger.warn(TAG, "findChildFormInfoByForm composedInfo is null");
            return Optional.empty();
        }

        List<LauncherAbilityFormInfo> launcherAbilityFormInfoList = composedInfo.getChildAbilityList();

        // An item matches on package name plus the child form ID last recorded in the manager; the
        // first match in list order wins.
        for (LauncherAbilityFormInfo item : launcherAbilityFormInfoList) {
            if (TextUtils.equals(childPackageName, item.getInfoPackageName())
                    && ExitAppAnimationManager.getInstance().getChildFormId() == item.getFormId()) {
                return Optional.of(item);
            }
        }
        Logger.warn(TAG, "findChildFormInfoByForm not found");
        return Optional.empty();
    }

    private static Optional<RecommendAppInfo> findChildAppIconInfoByAbility(LauncherAbilityFormInfo formInfo,
                                                                             String childPackageName) {
        if (formInfo == null || TextUtils.isEmpty(childPackageName)) {
            Logger.warn(TAG, "findChildAppIconInfoByAbility childPackageName or info is null");
            return Optional.empty();
        }

        ComposedAbilitiesInfo composedInfo = formInfo.getComposedInfo();
        if (composedInfo == null) {
            Logger.warn(TAG, "findChildAppIconInfoByAbility composedInfo is null");
            return Optional.empty();
        }

        List<RecommendAppInfo> list = composedInfo.getChildApps();
        for (RecommendAppInfo item : list) {
            // The form ID check compares the manager's recorded ability form ID with this parent's
            // ID, not the item's, so on a mismatch no icon in the list can match.
            if (TextUtils.equals(childPackageName, item.getPackageName())
                    && ExitAppAnimationManager.getInstance().getAbilityFormId() == formInfo.getFormId()
                    && item.isCloneApp == ExitAppAnimationManager.getInstance().getIsCloneApp()) {
                return Optional.of(item);
            }
        }
        Logger.warn(TAG, "findChildAppIconInfoByAbility not found");
        return Optional.empty();
    }

    /**
     * view相对于AbilityFormHostView的坐标
     * @param clickView 被点击的view
     * @param hostView 被点击view所在的AbilityFormHostView
     * @return 相对坐标{x, y}，参数为空时为{0, 0}
     */
    private static int[] getChildViewLocation(View clickView, AbilityFormHostView hostView) {
        // With either view missing, the origin offset {0, 0} is returned instead of walking the
        // hierarchy.
        if (clickView == null || hostView == null) {
            return new int[]{0, 0};
        }

        int x = 0;
        int y = 0;
        // Left and top are summed up the parent chain until the host is reached. For example, an
        // icon at left 10 inside a cell at left 40 inside the host gives x = 50. If the view is
        // not under the host, the walk stops at the first non-View parent.
        while (clickView != null && clickView != hostView) {
            x += clickView.getLeft();
            y += clickView.getTop();
            clickView = clickView.getParent() instanceof View ? (View) clickView.getParent() : null;
        }
        return new int[]{x, y};
    }

    /**
     * 求子卡或者icon的中心点坐标
     *
     * @param clickView 被点击的view
     * @param hostView  被点击view所在的AbilityFormHostView
     * @return 中心点坐标，参数无效时为空
     */
    private static Optional<Point> getCenterPoint(View clickView, AbilityFormHostView hostView, boolean isClose) {
        // The host's tag must be an ItemInfo; otherwise no point is produced and callers return an
        // empty result.
        if (clickView == null || hostView == null || !(hostView.getTag() instanceof ItemInfo)) {
            return Optional.empty();
        }

        int[] location = new int[2];
        // 获取hostView在屏幕中的位置
        ViewUtils.getSelfLocationInScreen(hostView, true, location);

        // The point starts as the host's screen position and is overwritten in place with the
        // computed center.
        Point initialDragPointForDrag = new Point(location[0], location[1]);
        hostView.getContentBounds(new Rect());
        int abilityFormTopY = initialDragPointForDrag.y;
        int abilityFormLeftX = initialDragPointForDrag.x;

        int[] locationIconRelative = getChildViewLocation(clickView, hostView);

        int iconHeight = clickView.getHeight();
        int iconTop = 0;
        // For a BubbleTextView, the vertical center uses the icon bounds rather than the whole
        // view height, so y lands on the icon graphic, while x always uses the full view width.
        if (clickView instanceof BubbleTextView) {
            Rect iconRect = new Rect();
            ((BubbleTextView) clickView).getIconBounds(iconRect);
            iconHeight = iconRect.height();
            iconTop = iconRect.top;
        }
        initialDragPointForDrag.x = abilityFormLeftX + locationIconRelative[0] + clickView.getWidth() / 2;
        // Example: host at (100, 500), icon offset (50, 20), view width 80, icon bounds top 8 and
        // height 48 give x = 100 + 50 + 40 = 190 and y = 500 + 20 + 8 + 24 = 552.
        initialDragPointForDrag.y = abilityFormTopY + locationIconRelative[1] + iconTop + iconHeight / 2;
        Logger.info(TAG, String.format(Locale.ENGLISH, "Celia get center point=%s", initialDragPointForDrag));
        return Optional.of(initialDragPointForDrag);
    }

    /**
     * 根据记录的子卡或子图标获取退出动效信息
     * @param formInfo 被点击的服务卡
     * @return 退出动效信息，未找到时为空
     */
    public static Optional<ExitAnimationInfo> getAnimInfoForAbilityForm(LauncherAbilityFormInfo formInfo, boolean isClose) {
        if (formInfo == null) {
            Logger.warn(TAG, "getAnimInfoForAbilityForm formInfo is null");
            return Optional.empty();
        }

        // The recorded child form ID selects the branch: non-zero searches child forms, zero
        // searches child app icons. A failed search in one branch never falls back to the other.
        if (ExitAppAnimationManager.getInstance().getChildFormId() != 0) {
            Optional<LauncherAbilityFormInfo> opChildInfo = findChildFormInfoByForm(formInfo,
                    ExitAppAnimationManager.getInstance().getChildIconPackageName());
            if (opChildInfo.isPresent()) {
                return getAnimInfoForAbilityFormByForm(opChildInfo.get(), isClose);
            }
        } else {
            Optional<RecommendAppInfo> icon = findChildAppIconInfoByAbility(formInfo,
                    ExitAppAnimationManager.getInstance().getChildIconPackageName());
            if (icon.isPresent()) {
                return getAnimInfoForAbilityFormByIcon(icon.get(), isClose);
            }
        }

        // Reached when the chosen lookup finds no match; note that a later geometry failure inside
        // the by-form or by-icon helpers returns their own empty result directly.
        Logger.warn(TAG, "getAnimInfoForAbilityForm not parent form card");

        return Optional.empty();
    }

    /**
     * True only when the target info is a form of info type 1 and the source view is a
     * BubbleTextView; a missing info or view is logged and treated as false.
     */
    public static boolean isClickChildIconInForm(ExitAnimationInfo animationInfo) {
        if (animationInfo != null && animationInfo.getView() != null) {
            ItemInfo info = animationInfo.getInfo();
            return info instanceof LauncherAbilityFormInfo
                    && ((LauncherAbilityFormInfo) info).getInfoType()
                    == 1
                    && animationInfo.getView() instanceof BubbleTextView;
        } else {
            Logger.warn(TAG, "isClickChildIconInForm params invalid");
            return false;
        }
    }

    /**
     * Matches a BubbleTextView tagged with RecommendAppInfo whose parent form has info type 1; any
     * other view or tag gives false.
     */
    public static boolean isClickChildIconInForm(View clickedView) {
        if (clickedView == null) {
            Logger.warn(TAG, "isClickChildIconInForm params invalid");
            return false;
        }

        if (clickedView instanceof BubbleTextView && clickedView.getTag() instanceof RecommendAppInfo) {
            RecommendAppInfo recommendAppInfo = (RecommendAppInfo) clickedView.getTag();
            return recommendAppInfo.getParentAbilityInfo() != null && recommendAppInfo.getParentAbilityInfo().getInfoType() == 1;
        }

        return false;
    }

    /**
     * True only for an AbilityFormHostView tagged with form info whose intent component class name
     * equals the fixed class name below; a missing intent or component gives false.
     */
    public static boolean isDeepLinkDirectService(View clickedView) {
        if (!(clickedView instanceof AbilityFormHostView)) {
            return false;
        }
        Object tag = clickedView.getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
        Intent intent = info.getIntent();
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        return TextUtils.equals(intent.getComponent().getClassName(),
                "com.huawei.ohos.suggestion.xiaoyirecommender.DirectServiceAbility");
    }
}
