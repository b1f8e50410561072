/*
 * Gives the child apps of a composite card their badges. isFindRecommendAppToAddBadge runs a
 * workspace item operator over the parent card's child apps and stops at the first match.
 * initRecommendAppBadgeInfo applies the badge state to an icon view and then copies marks from
 * installed-app records that share the child's package name. The only shared state is the parent
 * card info passed in at construction.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.ComponentName;
import android.content.Intent;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Optional;

/**
 * 组合子应用属于应用，故该类用于给子应用角标赋值
 *
 */
public class RecommendAppBadgeInfoController {
    /**
     * Parent card whose composed info supplies the child app list; may be null, in which case no
     * child is ever found.
     */
    private LauncherAbilityFormInfo mParentAbilityFormInfo;

    /**
     * 构造参数
     *
     * @param info 父卡片数据
     */
    public RecommendAppBadgeInfoController(LauncherAbilityFormInfo info) {
        mParentAbilityFormInfo = info;
    }

    /**
     * 查找到相应子应用，用于添加角标
     *
     * @param operator 子应用查找参数
     * @return boolean 是否找到子应用
     */
    public boolean isFindRecommendAppToAddBadge(Workspace.ItemOperator operator) {
        // A null operator, parent or composed info counts as "not found" rather than an error.
        if (operator == null || mParentAbilityFormInfo == null ||
                mParentAbilityFormInfo.getComposedInfo() == null) {
            return false;
        }
        List<RecommendAppInfo> recommendAppInfos =
            mParentAbilityFormInfo.getComposedInfo().getChildApps();
        if (recommendAppInfos.isEmpty()) {
            return false;
        }
        int size = recommendAppInfos.size();
        // Returns true at the first child app the operator accepts, so later children are not
        // evaluated.
        for (int i = 0; i < size; i++) {
            RecommendAppInfo info = recommendAppInfos.get(i);
            if (operator.evaluate(info, info.getIconView())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化子应用角标
     *
     * @param info 子应用数据
     * @param iconView 子应用的icon
     */
    public void initRecommendAppBadgeInfo(RecommendAppInfo info, BubbleTextView iconView) {
        if (info == null || iconView == null) {
            return;
        }
        // Badge state is applied before the bottom marks, which then add to it.
        iconView.applyBadgeState(info, false);
        addBottomMarkBitmapAndRestrictedIconFilterForApps(info);
    }

    /**
     * Walks every app record from the launcher model and matches them by package name. The clone
     * mark is applied once up front. Each matching record then turns on trust-space, malicious and
     * frequency marks, but only when the child's item type is 0, and applies the student-mode icon
     * filter whatever the item type is. When several records share the package, each one can add
     * its marks, and the flags are only ever set to true here.
     */
    private void addBottomMarkBitmapAndRestrictedIconFilterForApps(RecommendAppInfo recommendAppInfo) {
        if (recommendAppInfo == null) {
            Logger.warn("RecommendAppBadgeInfoController ", "addBottomMarkBitmapForApps info is null");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn("RecommendAppBadgeInfoController ", "addBottomMarkBitmapForApps launcher is null");
            return;
        }

        List<ShortcutInfo> shortcutInfos = launcher.getModel().getAllAppData();
        // Applied before the loop, so it applies even when no installed app record matches.
        MarkBitmapUtils.addOrRemoveBottomMark(recommendAppInfo, "add_clone_mark_flag");
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            // Records with no resolvable component are skipped instead of failing the package
            // comparison.
            ComponentName componentName = extractComponentName(shortcutInfo).orElse(null);
            if (componentName == null) {
                continue;
            }

            if (componentName.getPackageName().equals(recommendAppInfo.getPackageName())) {
                // 添加可信空间的角标
                if (shortcutInfo.isTrustSpaceApp && recommendAppInfo.getItemType() == 0) {
                    recommendAppInfo.isTrustSpaceApp = true;
                    MarkBitmapUtils.addOrRemoveBottomMark(recommendAppInfo,
                            "add_trustspace_mark_flag");
                }

                // 添加恶意应用的角标
                if (shortcutInfo.mIsMaliciousApp && recommendAppInfo.getItemType() == 0) {
                    recommendAppInfo.mIsMaliciousApp = true;
                    MarkBitmapUtils.addOrRemoveBottomMark(recommendAppInfo,
                            "add_malicious_mark_flag");
                }

                // 添加星型标识角标
                if (shortcutInfo.isFrequencyApp() && recommendAppInfo.getItemType() == 0) {
                    recommendAppInfo.setIsFrequencyApp(true);
                    MarkBitmapUtils.addOrRemoveBottomMark(recommendAppInfo,
                            "add_low_frequency_mark_flag");
                }
                if (shortcutInfo.isNeedSetStudentModeIconFilter()) {
                    recommendAppInfo.setIsRestrictedApp(shortcutInfo.isRestrictedApp());
                    // getIconView() is dereferenced here, so a matching child needs its icon view
                    // set whenever the student-mode filter is required.
                    recommendAppInfo.getIconView().setStudentModeIconFilter(true);
                }
            }
        }
    }

    /**
     * Prefers the record's own componentName and falls back to its intent's component; gives an
     * empty Optional when the record, or both sources, are null.
     */
    private Optional<ComponentName> extractComponentName(ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            return Optional.empty();
        }
        ComponentName componentName = shortcutInfo.componentName;
        if (componentName == null) {
            Intent mIntent = shortcutInfo.mIntent;
            if (mIntent != null) {
                componentName = mIntent.getComponent();
            }
        }
        return Optional.ofNullable(componentName);
    }
}
