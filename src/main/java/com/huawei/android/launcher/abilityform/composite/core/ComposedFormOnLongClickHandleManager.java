/*
 * Maps a long-pressed launcher view to the view that should carry the long-press feedback. An app
 * icon inside a composed form, or a child form, is replaced by its parent form host, stack group
 * or combination group. When nothing better is found, the input view is returned. Resolving to a
 * parent host also sets the exit-animation info and records the pressed child on the parent's
 * ComposedAbilitiesInfo. For info type 1, getParentViewForXiaoYi clears that recorded child
 * instead. A single shared instance is reached through getInstance.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

import java.util.Optional;

/**
 * onLongClick处理管理类
 */
public class ComposedFormOnLongClickHandleManager {
    private static final String TAG = "ComposedFormOnLongClickHandleManager";

    /**
     * 获取实例对象
     *
     * @return ComposedFormOnLongClickHandleManager
     */
    public static ComposedFormOnLongClickHandleManager getInstance() {
        // The holder class is only initialized on first access, so the instance is created lazily,
        // and JVM class initialization makes that creation thread-safe.
        return SingletonHolder.INSTANCE;
    }

    /**
     * 应用藤条中快捷启动应用长按会渲染为应用卡片
     * 故需要将view从icon转化为应用卡片
     *
     * @param view 当前处理的view
     * @return 需要设置闪动效果的view
     */
    public View convertChildAppViewToParentFormView(View view) {
        // A null input comes back as null, so callers must still handle a null result.
        if (view == null) {
            Logger.warn(TAG, "convertChildAppViewToParentFormView view is null");
            return view;
        }
        Object object = view.getTag();
        if (object instanceof RecommendAppInfo) {
            // The tag passed the instanceof check, so it is non-null and Optional.of cannot throw;
            // the chain yields null if the parent info or its host view is missing.
            AbilityFormHostView abilityFormHostView = Optional.of((RecommendAppInfo) object)
                    .map((recommendAppInfo) -> recommendAppInfo.getParentAbilityInfo())
                    .map((parentAbilityInfo) -> parentAbilityInfo.getAbilityFormHostView())
                    .orElse(null);

            // When the parent host is null, the helper returns the icon view itself, and none of
            // its side effects run.
            View parentView = getParentViewAndSetClickViewIfNeed(view, abilityFormHostView);
            if (parentView == null) {
                Logger.warn(TAG, "convertChildAppViewToParentFormView parentAbilityFormHostView is null");
                return view;
            }
            return parentView;
        }

        // Only a shortcut icon drawn as a BubbleTextView inside container -106 is lifted to its
        // combination group; a shortcut in any other container is returned unchanged.
        if (object instanceof ShortcutInfo && view instanceof BubbleTextView) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) object;
            // -106: composed card container
            if (shortcutInfo.getContainerType() == -106) {
                return ViewUtils.getBubbleTextViewParentCombinationGroup((BubbleTextView) view, true);
            }
        }
        return view;
    }

    /**
     * 应用卡片或者服务卡片长按会转化为吸顶容器或者分组
     * 故需要将view从卡片渲染为吸顶容器或者分组
     *
     * @param view 当前处理的view
     * @return 需要设置闪动效果的view
     */
    public View convertChildFormViewToParentFormView(View view) {
        // Views whose tag is not form info, including null tags, are returned untouched.
        if (view == null || !(view.getTag() instanceof LauncherAbilityFormInfo)) {
            Logger.warn(TAG, "convertChildFormViewToParentFormView view is null");
            return view;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) view.getTag();
        if (launcherAbilityFormInfo == null) {
            Logger.warn(TAG, "convertChildFormViewToParentFormView launcherAbilityFormInfo is null");
            return view;
        }

        // -105: stack group container, -106: composed card container
        if (launcherAbilityFormInfo.getContainerType() == -105 &&
                view instanceof AbilityFormHostView) {
            // A form that passes the isCeliaSuggestionAbilityFormInfo check is resolved further
            // from its stack group. If its info type is 2 and a parent host exists, the parent
            // host or its stack group is returned, and the stack group is what gets recorded as
            // the clicked child.
            if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(launcherAbilityFormInfo)) {
                return getParentViewForXiaoYi(((AbilityFormHostView) view).getParentStackGroup(),
                        launcherAbilityFormInfo);
            }
            return ((AbilityFormHostView) view).getParentStackGroup();
        } else if (launcherAbilityFormInfo.getContainerType() == -106 &&
                view instanceof AbilityFormHostView) {
            return ((AbilityFormHostView) view).getParentCombinationGroup(true);
        } else {
            // This covers forms in any other container, and form info on views that are not
            // AbilityFormHostView.
            return getParentViewForXiaoYi(view, launcherAbilityFormInfo);
        }
    }

    private View getParentViewForXiaoYi(View view, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (launcherAbilityFormInfo == null) {
            return view;
        }
        // Type 2 resolves through the composed info to the parent form's host view; type 1 only
        // clears the recorded child; every other type returns the view unchanged.
        if (launcherAbilityFormInfo.getInfoType() == 2) {
            AbilityFormHostView abilityFormHostView = Optional.of(launcherAbilityFormInfo)
                    .map((LauncherAbilityFormInfo info) -> info.getComposedInfo())
                    .map((composedInfo) -> composedInfo.getParentInfo())
                    .map((parentInfo) -> parentInfo.getAbilityFormHostView())
                    .orElse(null);

            View parentView = getParentViewAndSetClickViewIfNeed(view, abilityFormHostView);
            if (parentView == null) {
                Logger.warn(TAG, "convertChildFormViewToParentFormView parentAbilityFormHostView is null");
                return view;
            }
            return parentView;
        } else if (launcherAbilityFormInfo.getInfoType() == 1) {
            ComposedAbilitiesInfo composedInfo = launcherAbilityFormInfo.getComposedInfo();
            if (composedInfo != null) {
                // This drops any child view stored earlier by getParentViewAndSetClickViewIfNeed
                // on this composed info.
                composedInfo.setClickChildView(null);
            }
            return view;
        }
        return view;
    }

    private View getParentViewAndSetClickViewIfNeed(View view, AbilityFormHostView abilityFormHostView) {
        if (abilityFormHostView == null) {
            return view;
        }
        // Both exit-info setters run before the return view is chosen, so they take effect even
        // when the stack group is returned instead of the host.
        ExitAppAnimationManager.getInstance().setExitAbilityPackageInfo(abilityFormHostView);
        LauncherFormChildAnimationProxyUtils.setExitInfo4CeliaChildAbility(abilityFormHostView);
        Object object = abilityFormHostView.getTag();
        if (object instanceof LauncherAbilityFormInfo) {
            ComposedAbilitiesInfo composedInfo =
                    ((LauncherAbilityFormInfo) object).getComposedInfo();
            if (composedInfo != null) {
                // The pressed child, an icon or a child form, is stored on the parent's composed
                // info; the type 1 branch above clears it again.
                composedInfo.setClickChildView(view);
            }
        }

        // Inside a stack group, the host's grandparent is the AbilityFormStackGroup. If the
        // grandparent has any other type, or the host has no parent, the host itself is returned.
        if (AbilityFormUtil.isInAbilityStackGroup(abilityFormHostView)) {
            ViewParent viewParent = abilityFormHostView.getParent();
            if (viewParent != null) {
                ViewParent stackGroup = viewParent.getParent();
                if (stackGroup instanceof AbilityFormStackGroup) {
                    return (AbilityFormStackGroup) stackGroup;
                }
            }
        }
        return abilityFormHostView;
    }

    private static class SingletonHolder {
        private static final ComposedFormOnLongClickHandleManager INSTANCE =
                new ComposedFormOnLongClickHandleManager();
    }
}
