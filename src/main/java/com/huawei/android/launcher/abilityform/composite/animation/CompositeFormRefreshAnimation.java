/*
 * Runs the cross-fade shown when a composite form's content layout is replaced by a new one inside
 * a shared container. Callers first supply the container, host view, old and new layouts and their
 * scene views, then call start. The layout setters sort grid children into icon and form views and
 * record their tags. filterViews matches old items to new ones by tag and splits them into held,
 * fading-out and fading-in views, and initAnimation builds one AnimatorSet from these lists. When
 * the old-item fade ends or is cancelled, this listener cleans the container, reveals the host
 * content, advances the command queue and reports the refresh. New items flagged delay-to-show
 * stay hidden until the parent form is visible, which is watched through EventDataRecorder.
 */
package com.huawei.android.launcher.abilityform.composite.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.XiaoyiSwitchScenesBtn;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.ParentAbilityFormViewClickEventObserver;
import com.huawei.android.launcher.abilityform.composite.core.AbilityFormSceneViews;
import com.huawei.android.launcher.abilityform.composite.core.Command;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesBaseInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.abilityform.composite.core.RefreshParentAbilityFormViewUtils;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.external.RefreshComposedPortfolioInputInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.decouple.click.ClickEventObserver;
import com.huawei.android.launcher.decouple.click.LongClickEventObserverManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Composite Form Refresh Animation
 *
 */
public class CompositeFormRefreshAnimation extends AnimatorListenerAdapter
        implements EventDataRecorder.ExposeObserver {
    private static final String TAG = "CompositeFormRefreshAnimation";

    /**
     * Length in ms of each per-item fade, used for old-item fade-outs, new-item fade-ins and the
     * delayed fade-ins.
     */
    private static final int ANIMATION_DURATION = 233;

    /**
     * Length in ms of the container alpha fade that runs before new items fade in. New-item fades
     * therefore start at 117 ms and end at 350 ms.
     */
    private static final int PRE_ANIMATION_DURATION = 117;

    /**
     * Used only as the initial list capacity; the lists grow past two entries when needed.
     */
    private static final int MAX_CHILD_COUNT = 2;

    /**
     * Start delay in ms of the host content reveal in showContentLayout.
     */
    private static final int LOTTIE_ASSET_DELAY = 200;

    /**
     * Filled by filterIconAndFormViews in the old grid's child order; index i lines up with
     * mOldLayoutIconTags.
     */
    private final List<View> mOldLayoutIconViews = new ArrayList<>(MAX_CHILD_COUNT);

    private final List<View> mOldLayoutFormViews = new ArrayList<>(MAX_CHILD_COUNT);

    /**
     * Filled from the new grid on each setNewLayout call that receives a GridLayout.
     */
    private final List<View> mNewLayoutIconViews = new ArrayList<>(MAX_CHILD_COUNT);

    private final List<View> mNewLayoutFormViews = new ArrayList<>(MAX_CHILD_COUNT);

    /**
     * Old views that fade from 1 to 0: unmatched items, items without a usable tag, a non-grid old
     * layout, or old scene views when the scene id changes.
     */
    private final List<View> mOldLayoutRefreshViews = new ArrayList<>(MAX_CHILD_COUNT);

    /**
     * Old views that have a matching new item. start sets them to alpha 0 at once instead of
     * fading them, and the matching new view shows at full opacity.
     */
    private final List<View> mOldLayoutHoldViews = new ArrayList<>(MAX_CHILD_COUNT);

    /**
     * New views that fade from 0 to 1. Matched and delay-to-show views are kept out of this list.
     */
    private final List<View> mNewLayoutRefreshViews = new ArrayList<>(MAX_CHILD_COUNT);

    /**
     * Parallel to mOldLayoutIconViews; holds null where a view's tag is not a RecommendAppInfo, so
     * filterHoldAndRefreshViews can read it by index.
     */
    private final List<RecommendAppInfo> mOldLayoutIconTags = new ArrayList<>(MAX_CHILD_COUNT);

    /**
     * Parallel to mOldLayoutFormViews, with null for tags that are not LauncherAbilityFormInfo.
     */
    private final List<LauncherAbilityFormInfo> mOldLayoutFormTags = new ArrayList<>(MAX_CHILD_COUNT);

    private final Context mContext;

    /**
     * Used by showContentLayout after the refresh. If it is null, doAfterAnimation advances the
     * command queue directly.
     */
    private AbilityFormHostView mAbilityHostView;

    /**
     * FrameLayout that holds the old and new layouts and their scene views. start returns false
     * until it is set.
     */
    private FrameLayout mContainer;

    /**
     * Supplies the ComposedAbilitiesInfo data and the type checked in filterViews. It is also
     * passed back to the refresh manager and the event recorder.
     */
    private final Command mCommand;

    private AbilityFormSceneViews mOldSceneViews;

    private AbilityFormSceneViews mNewSceneViews;

    private View mOldLayout;

    private View mNewLayout;

    /**
     * Built once per old/new layout pair by initAnimation and reused by later start calls.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Registered permanently when the fade starts and unregistered in doAfterAnimation. The same
     * instance is used for both calls.
     */
    private final ClickEventObserver mClickEventObserver;

    /**
     * True when at least one new icon or form is flagged delay-to-show. It switches
     * showDelayIfNeedPost to the deferred path.
     */
    private boolean mIsDelayToShow;

    /**
     * Reset by both layout setters, so the first start after a new pair rebuilds the animation.
     */
    private boolean isNeedToInitAnimation = true;

    /**
     * Views that containerAddViews hides and showDelayIfNeed later fades in.
     */
    private final List<View> mDelayShowViews = new ArrayList<>(MAX_CHILD_COUNT);

    /**
     * Keeps EventDataRecorder observer registration and removal from being repeated.
     */
    private boolean hasRegistered = false;

    /**
     * Makes onAnimationEnd and onAnimationCancel handle a run only once; onAnimationStart resets
     * it.
     */
    private boolean mIsRefreshAnimationHandled = false;

    /**
     * Switch-scenes button found in the new layout; its Lottie view is replayed when the scene id
     * changes.
     */
    private XiaoyiSwitchScenesBtn mNewSwitchScenesBtn;

    /**
     * CompositeFormRefreshAnimation
     *
     * @param context context
     * @param command command
     */
    public CompositeFormRefreshAnimation(Context context, Command command) {
        mContext = context;
        mCommand = command;
        // Created once so the register and unregister calls in this class pass the same observer.
        mClickEventObserver = new ParentAbilityFormViewClickEventObserver();
    }

    /**
     * setOldSceneViews
     *
     * @param oldSceneViews oldSceneViews
     */
    public void setOldSceneViews(AbilityFormSceneViews oldSceneViews) {
        // A null argument is ignored, and the previously set scene views stay in use.
        if (oldSceneViews == null) {
            Logger.warn(TAG, "setOldSceneViews: null layout");
            return;
        }
        mOldSceneViews = oldSceneViews;
    }

    /**
     * set New SceneViews
     *
     * @param newSceneViews newSceneViews
     */
    public void setNewSceneViews(AbilityFormSceneViews newSceneViews) {
        // A null argument is ignored, and the previously set scene views stay in use.
        if (newSceneViews == null) {
            Logger.warn(TAG, "setNewSceneViews: null layout");
            return;
        }
        mNewSceneViews = newSceneViews;
    }

    /**
     * set Old Layout
     *
     * @param oldLayout oldLayout
     */
    public void setOldLayout(View oldLayout) {
        Logger.dbg(TAG, "setOldLayout");
        // Per-pair state is reset before the null check, so a null layout leaves no stale refresh
        // or hold views and forces start to re-initialise.
        mOldLayout = null;
        mOldLayoutRefreshViews.clear();
        mOldLayoutHoldViews.clear();
        isNeedToInitAnimation = true;

        if (oldLayout == null) {
            Logger.warn(TAG, "setOldLayout: null layout");
            return;
        }
        mOldLayout = oldLayout;
        // A grid is matched item by item. Any other view is added to the refresh list as a single
        // unit that fades out whole.
        if (oldLayout instanceof GridLayout) {
            filterIconAndFormViews((GridLayout) oldLayout, mOldLayoutIconViews, mOldLayoutFormViews);
            filterOldLayoutTags();
        } else {
            mOldLayoutRefreshViews.add(oldLayout);
        }
    }

    /**
     * Tags are read when the layout is set, and a null placeholder keeps indices aligned. Example:
     * icons [A tagged RecommendAppInfo, B tagged otherwise] give [infoA, null], so B can only fade
     * out.
     */
    private void filterOldLayoutTags() {
        mOldLayoutIconTags.clear();
        mOldLayoutFormTags.clear();
        for (View iconView : mOldLayoutIconViews) {
            Object tag = iconView.getTag();
            if (tag instanceof RecommendAppInfo) {
                mOldLayoutIconTags.add((RecommendAppInfo) tag);
            } else {
                mOldLayoutIconTags.add(null);
            }
        }
        for (View formView : mOldLayoutFormViews) {
            Object tag = formView.getTag();
            if (tag instanceof LauncherAbilityFormInfo) {
                mOldLayoutFormTags.add((LauncherAbilityFormInfo) tag);
            } else {
                mOldLayoutFormTags.add(null);
            }
        }
    }

    /**
     * set New Layout
     *
     * @param newLayout newLayout
     */
    public void setNewLayout(View newLayout) {
        Logger.dbg(TAG, "setNewLayout");
        mNewLayout = null;
        mNewLayoutRefreshViews.clear();
        isNeedToInitAnimation = true;

        if (newLayout == null) {
            Logger.warn(TAG, "setNewLayout: null layout");
            return;
        }
        mNewLayout = newLayout;
        if (newLayout instanceof GridLayout) {
            filterIconAndFormViews((GridLayout) newLayout, mNewLayoutIconViews, mNewLayoutFormViews);
            filterNewLayoutTags();
        } else {
            mNewLayoutRefreshViews.add(newLayout);
        }
    }

    private void filterNewLayoutTags() {
        // The delay set and flag are rebuilt from scratch for every new grid.
        mDelayShowViews.clear();
        mIsDelayToShow = false;
        for (View icon : mNewLayoutIconViews) {
            Object tag = icon.getTag();
            Logger.dbg(TAG, "mNewLayoutIconViews tag:" + tag);
            if (tag instanceof RecommendAppInfo) {
                boolean isDelayToShow = ((RecommendAppInfo) tag).isDelayToShow();
                setIsDelayToShow(isDelayToShow, icon);
            }
            if (icon instanceof XiaoyiSwitchScenesBtn) {
                mNewSwitchScenesBtn = (XiaoyiSwitchScenesBtn) icon;
            }
        }

        for (View form : mNewLayoutFormViews) {
            Object tag = form.getTag();
            Logger.dbg(TAG, "mNewLayoutFormViews tag:" + tag);
            if (tag instanceof LauncherAbilityFormInfo) {
                boolean isDelayToShow = ((LauncherAbilityFormInfo) tag).isDelayToShow();
                setIsDelayToShow(isDelayToShow, form);
            }
        }
    }

    private void setIsDelayToShow(boolean isDelayToShow, View view) {
        // contains() keeps a view from being added twice. The flag is OR-ed, so one flagged view
        // is enough to put the whole refresh on the delayed path.
        if (isDelayToShow && !mDelayShowViews.contains(view)) {
            mDelayShowViews.add(view);
        }
        mIsDelayToShow = mIsDelayToShow || isDelayToShow;
    }

    /**
     * Forms are read as direct grid children, and icons are read one level down inside
     * LinearLayout rows. Other children are skipped and are neither held nor animated.
     */
    private void filterIconAndFormViews(GridLayout layout, List<View> outIconViews, List<View> outFormViews) {
        outIconViews.clear();
        outFormViews.clear();

        int gridChildCount = layout.getChildCount();
        for (int i = 0; i < gridChildCount; i++) {
            View item = layout.getChildAt(i);
            if (item instanceof AbilityFormHostView) { // onlyForm
                outFormViews.add(item);
                continue;
            }
            if (item instanceof LinearLayout) { // icon
                LinearLayout iconLayout = (LinearLayout) item;
                filterIconViews(iconLayout, outIconViews);
                continue;
            }
            Logger.info(TAG, "filterIconAndFormViews: unknown item");
        }
    }

    private void filterIconViews(LinearLayout iconLayout, List<View> outIconViews) {
        int iconLayoutChildCount = iconLayout.getChildCount();
        for (int i = 0; i < iconLayoutChildCount; i++) {
            View item = iconLayout.getChildAt(i);
            // Only BubbleTextView and switch-scenes buttons count as icons; other row children are
            // skipped.
            if (!(item instanceof BubbleTextView) && !(item instanceof XiaoyiSwitchScenesBtn)) {
                Logger.info(TAG, "filterIconViews: unknown item");
                continue;
            }
            outIconViews.add(item);
        }
    }

    /**
     * start refresh animation
     *
     * @param isInCurrentScreen isInCurrentScreen
     * @return 是否满足动画执行条件
     */
    public boolean start(boolean isInCurrentScreen) {
        // 防御：如果还没set newLayout/mContainer则回退
        if (mNewLayout == null || mContainer == null) {
            Logger.warn(TAG, "start: has null layout");
            return false;
        }
        // 防御：如果oldLayout == newLayout 动画回退
        if (mOldLayout == mNewLayout) {
            Logger.warn(TAG, "start: mOldLayout == mNewLayout");
            return false;
        }
        Logger.info(TAG, "start isInCurrentScreen:" + isInCurrentScreen);
        // When the form is not on the current screen, no animation runs. Leftovers are removed,
        // the new views are added, and the post-animation path runs at once; its cleanup also
        // removes the old layout.
        if (!isInCurrentScreen) {
            cleanContainer(mOldLayout, mOldSceneViews, false);
            // 非当前桌面直接显示new layout背景、new layout内容
            containerAddViews();
            // 非当前桌面，直接展示new layout的内容
            showDelayIfNeedPost();
            return true;
        }
        // Only the first start for a layout pair builds the animation. Later calls reuse
        // mAnimatorSet and only restart it when it is not running.
        if (isNeedToInitAnimation) {
            // 动画初始化前先清理一遍
            cleanContainer(mOldLayout, mOldSceneViews, false);
            Logger.dbg(TAG, "start: mContainer.getChildCount() == 0" + (0 == mContainer.getChildCount()));
            // 防御：如果container没有子view或旧layout不在container中，跳过动画直接显示new layout
            if (0 == mContainer.getChildCount() || mContainer.findViewById(R.id.ability_form_grid_layout) != mOldLayout) {
                Logger.warn(TAG, "start: old layout not exist in container. animation skip.");
                containerAddViews();
                showDelayIfNeedPost();
                return true;
            }
            // filterViews must run before initAnimation because it fills the lists that
            // initAnimation reads. containerAddViews comes after, so the new layout is stacked
            // above the old one.
            isNeedToInitAnimation = false;
            filterViews();
            initAnimation();
            containerAddViews();
            // New refresh views start at alpha 0 so they do not flash before fading in. Held old
            // views vanish at once because an equal new item sits in the same cell.
            for (View v : mNewLayoutRefreshViews) {
                v.setAlpha(0);
            }
            for (View v : mOldLayoutHoldViews) {
                v.setAlpha(0);
            }
        }
        // Returns false when the set is still running or was never built.
        if (mAnimatorSet != null && !mAnimatorSet.isRunning()) {
            mAnimatorSet.start();
            return true;
        }
        return false;
    }

    private void containerAddViews() {
        // 添加new layout的背景、场景和内容
        if (mNewSceneViews != null && mNewSceneViews.getBackgroundLayout() != null) {
            Logger.dbg(TAG, "containerAddViews addBackgroundLayout");
            mContainer.addView(mNewSceneViews.getBackgroundLayout());
        }
        if (mNewSceneViews != null && mNewSceneViews.getSceneLayout() != null) {
            Logger.dbg(TAG, "containerAddViews addSceneLayout");
            mContainer.addView(mNewSceneViews.getSceneLayout());
        }
        Logger.dbg(TAG, "containerAddViews add mNewLayout");
        mContainer.addView(mNewLayout);
        // 延迟展示的view先隐藏
        for (View view : mDelayShowViews) {
            view.setAlpha(0f);
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes every child except the excluded view and the given scene's scene and background
     * layouts. With destroyApks, each removed child also has its opened app released first.
     */
    private void cleanContainer(View excluded, AbilityFormSceneViews abilityFormSceneViews, boolean destroyApks) {
        int childCount = mContainer.getChildCount();
        if (childCount <= 1) { // 只有一个child及以下，不存在残留逻辑，直接回退
            return;
        }
        // Children are copied to a list first because removing while walking indices would shift
        // the remaining children.
        List<View> childList = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            childList.add(mContainer.getChildAt(i));
        }
        for (View child : childList) {
            if (child != excluded
                    && (abilityFormSceneViews == null || (child != abilityFormSceneViews.getSceneLayout()
                            && child != abilityFormSceneViews.getBackgroundLayout()))) {
                // 动画结束清理时释放小艺打开的应用
                if (destroyApks) {
                    RefreshParentAbilityFormViewUtils.releaseXiaoYiOpenedApp(child);
                }
                mContainer.removeView(child);
            }
        }
    }

    /**
     * New views matched to an old item are collected in mapFromNewLayout. Only the unmatched,
     * non-delayed new views are faded in.
     */
    private void filterViews() {
        List<View> mapFromNewLayout = new ArrayList<>(MAX_CHILD_COUNT);
        filterHoldAndRefreshViews(mOldLayoutIconViews, mNewLayoutIconViews, mapFromNewLayout);
        filterHoldAndRefreshViews(mOldLayoutFormViews, mNewLayoutFormViews, mapFromNewLayout);
        for (View childView : mNewLayoutIconViews) {
            if (!mapFromNewLayout.contains(childView) && !mDelayShowViews.contains(childView)) {
                mNewLayoutRefreshViews.add(childView);
            }
        }
        for (View childView : mNewLayoutFormViews) {
            if (!mapFromNewLayout.contains(childView) && !mDelayShowViews.contains(childView)) {
                mNewLayoutRefreshViews.add(childView);
            }
        }
        // If nothing is left to fade in and the command type is 2, the whole new layout fades in
        // instead. Example: every new item matched an old one, so the list is empty and mNewLayout
        // is added.
        if (CollectionUtil.isListEmpty(mNewLayoutRefreshViews) && mCommand.getType() == 2) {
            mNewLayoutRefreshViews.add(mNewLayout);
        }

        filterHoldAndRefreshSceneViews();
    }

    /**
     * Each old view's tag list is chosen by its view type, and index i is valid because the tag
     * lists parallel the view lists. The first new view with an equal tag wins. Example: old icon
     * of package p at (1,0) and new icon p at (1,0) means hold; new icon p at (2,0) means fade out
     * and fade in.
     */
    private void filterHoldAndRefreshViews(List<View> oldViews, List<View> newViews, List<View> mapFromNewLayout) {
        for (int i = 0, size = oldViews.size(); i < size; i++) {
            View oldChild = oldViews.get(i);
            List<? extends Object> tagList =
                    (oldChild instanceof BubbleTextView || oldChild instanceof XiaoyiSwitchScenesBtn) ? mOldLayoutIconTags
                            : mOldLayoutFormTags;
            Object oldTag = tagList.get(i);
            if (oldTag == null) { // old tag为空，只做fade out
                mOldLayoutRefreshViews.add(oldChild);
                continue;
            }

            boolean isHold = false;
            for (View newChild : newViews) {
                Object newTag = newChild.getTag();
                if (newTag == null) { // new tag为null，忽略掉
                    continue;
                }
                if (isSameItem(oldTag, newTag)) { // 存在原版和无感对应的item，则需要做 hold + fade in
                    isHold = true;
                    mapFromNewLayout.add(newChild);
                    break;
                }
            }

            if (isHold) { // 匹配成功，标记old hold
                mOldLayoutHoldViews.add(oldChild);
            } else { // 无感的snapshot不包含old view，只做fade out
                mOldLayoutRefreshViews.add(oldChild);
            }
        }
    }

    private void filterHoldAndRefreshSceneViews() {
        // 取旧sceneViews的id
        String oldId = Optional.ofNullable(mOldSceneViews)
                .map(this::getSceneInfo)
                .map(RefreshComposedPortfolioInputInfo::getId)
                .orElse(null);
        // 取新sceneViews的id
        String newId = Optional.ofNullable(mNewSceneViews)
                .map(this::getSceneInfo)
                .map(RefreshComposedPortfolioInputInfo::getId)
                .orElse(null);
        Logger.info(TAG, "filterHoldAndRefreshSceneViews " + oldId + " " + newId);
        // 比较下是否一致
        if (TextUtils.equals(oldId, newId)) {
            if (mOldSceneViews != null) {
                if (mOldSceneViews.getSceneLayout() != null) {
                    mOldLayoutHoldViews.add(mOldSceneViews.getSceneLayout());
                }
                if (mOldSceneViews.getBackgroundLayout() != null) {
                    mOldLayoutHoldViews.add(mOldSceneViews.getBackgroundLayout());
                }
            }
        } else {
            Logger.info(TAG, "filterHoldAndRefreshSceneViews");
            // 旧的淡出，新的淡入
            if (mOldSceneViews != null) {
                if (mOldSceneViews.getSceneLayout() != null) {
                    mOldLayoutRefreshViews.add(mOldSceneViews.getSceneLayout());
                }
                if (mOldSceneViews.getBackgroundLayout() != null) {
                    mOldLayoutRefreshViews.add(mOldSceneViews.getBackgroundLayout());
                }
            }
            if (mNewSceneViews != null) {
                if (mNewSceneViews.getSceneLayout() != null) {
                    mNewLayoutRefreshViews.add(mNewSceneViews.getSceneLayout());
                }
                if (mNewSceneViews.getBackgroundLayout() != null) {
                    mNewLayoutRefreshViews.add(mNewSceneViews.getBackgroundLayout());
                }
            }
            if (mNewSwitchScenesBtn != null) {
                LottieAnimationView lottie = mNewSwitchScenesBtn.findViewById(R.id.animation_view);
                if (lottie != null) {
                    startLottieAnimation(lottie);
                }
            }
        }
    }

    private void stopLottieAnimation(LottieAnimationView lottie) {
        if (lottie.isAnimating()) {
            lottie.cancelAnimation();
        }
    }

    /**
     * Any running playback is cancelled before playAnimation is called again.
     */
    private void startLottieAnimation(LottieAnimationView lottie) {
        stopLottieAnimation(lottie);
        lottie.playAnimation();
    }

    private boolean isSameItem(Object oldTag, Object newTag) {
        // Tags of different types never match.
        if (oldTag instanceof RecommendAppInfo && newTag instanceof RecommendAppInfo) { // icon对比
            return isSameApp((RecommendAppInfo) oldTag, (RecommendAppInfo) newTag);
        }
        if (oldTag instanceof LauncherAbilityFormInfo && newTag instanceof LauncherAbilityFormInfo) { // form对比
            return isSameForm((LauncherAbilityFormInfo) oldTag, (LauncherAbilityFormInfo) newTag);
        }
        return false;
    }

    private boolean isSameApp(RecommendAppInfo oldApp, RecommendAppInfo newApp) {
        // Two toggle-button services match whatever their package or position. Otherwise package,
        // x and y must all be equal.
        if (oldApp.isToggleButtonService() && newApp.isToggleButtonService()) {
            return true;
        }
        if (!oldApp.getPackageName().equals(newApp.getPackageName())) {
            return false;
        }
        if (oldApp.getPositionX() != newApp.getPositionX()) {
            return false;
        }
        return oldApp.getPositionY() == newApp.getPositionY(); // 包名和位置相同的icon则执行hold + fade in，否则执行fade out + fade in
    }

    /**
     * Bundle, cell and span must all be equal. Example: two 2x2 forms at (0,0) and (0,2) do not
     * match, so the old one fades out.
     */
    private boolean isSameForm(LauncherAbilityFormInfo oldForm, LauncherAbilityFormInfo newForm) {
        boolean isSameBundle = oldForm.getBundleName().equals(newForm.getBundleName());
        boolean isSameCell = oldForm.getCellX() == newForm.getCellX() && oldForm.getCellY() == newForm.getCellY();
        boolean isSameSpan = oldForm.getSpanX() == newForm.getSpanX() && oldForm.getSpanY() == newForm.getSpanY();
        return isSameBundle && isSameCell && isSameSpan;
    }

    private void initAnimation() {
        // Timeline: container fade for 117 ms, then new-item fades for 233 ms, while old-item
        // fades run 233 ms from time zero. Only animOld carries this listener, so post-animation
        // work starts at 233 ms.
        Interpolator linear = LauncherAnimUtils.loadInterpolator(mContext, com.huawei.android.launcher.R.interpolator.sharp_curve);
        // 旧layout游离item fade out动画
        List<Animator> oldAnims = new ArrayList<>(MAX_CHILD_COUNT);
        for (View childView : mOldLayoutRefreshViews) {
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(childView, "alpha", 1, 0);
            fadeOut.setInterpolator(linear);
            fadeOut.setDuration(ANIMATION_DURATION);
            oldAnims.add(fadeOut);
        }
        AnimatorSet animOld = new AnimatorSet();
        animOld.playTogether(oldAnims);
        // 新layout游离item fade in动画
        List<Animator> newAnims = new ArrayList<>(MAX_CHILD_COUNT);
        for (View childView : mNewLayoutRefreshViews) {
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(childView, "alpha", 0, 1);
            fadeIn.setInterpolator(linear);
            fadeIn.setDuration(ANIMATION_DURATION);
            fadeIn.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    // 动画结束恢复launcher模糊效果
                    if (UnifiedBlurUtils.isSupportRecentBlur()
                            && Float.compare(UnifiedBlurUtils.getCurrentBlurProgress(), 0.6F) == 0) {
                        UnifiedBlurUtils.blurLauncherChild(0.6F);
                    }
                }
            });
            newAnims.add(fadeIn);
        }
        AnimatorSet animNew = new AnimatorSet();
        animNew.playTogether(newAnims);
        // 新layout整体 fade in动画
        final ObjectAnimator fadeInWallpaper =
                ObjectAnimator.ofFloat(mContainer, "alpha", mContainer.getAlpha(), 1);
        fadeInWallpaper.setInterpolator(linear);
        fadeInWallpaper.setDuration(PRE_ANIMATION_DURATION);
        // 串联动画，新layout整体淡入 -> 新layout游离item淡入
        AnimatorSet animWallpaperAndNew = new AnimatorSet();
        animWallpaperAndNew.play(animNew).after(fadeInWallpaper);
        // 淡入动画与旧layout游离item淡出动画同时执行
        animOld.addListener(this);
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(animWallpaperAndNew).with(animOld);
    }

    private void doAfterAnimation() {
        // The click observer registered in onAnimationStart is removed here.
        LongClickEventObserverManager.getInstance().unRegister(mClickEventObserver);
        Logger.info(TAG, "doAfterAnimation");
        // 动画结束清除container中的多余视图
        if (mContainer != null) {
            // Keeps only the new layout and its scene views; every other child is removed and its
            // opened app released.
            cleanContainer(mNewLayout, mNewSceneViews, true);
        }
        if (mOldLayout != null) {
            // The old layout's alpha is restored, since the fade may have left it at 0.
            mOldLayout.setAlpha(1);
        }
        // 动画结束，子卡片尺寸异常时打印日志
        if (mNewLayout instanceof GridLayout) {
            RefreshParentAbilityFormViewUtils.printChildFormViewSizeIfAbnormal((GridLayout) mNewLayout);
        }
        ComposedAbilitiesInfo composedAbilitiesInfo = mCommand.getData();
        // Without command data the method stops here: the queue is not advanced and the refresh is
        // not reported.
        if (composedAbilitiesInfo == null) {
            return;
        }
        // A true result means showContentLayout's listener advances the queue later. On false the
        // queue is advanced here.
        if (!showContentLayout(mAbilityHostView, composedAbilitiesInfo)) {
            ParentAbilityRefreshManager.getInstance()
                .finishCurrentCommandAndContinueConsume(composedAbilitiesInfo.getParentAbilityFormId(), mCommand);
        }
        EventDataRecorder.getInstance().toReportRefreshEvent(mCommand);
    }

    /**
     * 视觉上切换卡片到新卡，所以要将堆叠栈切换到该卡片
     *
     * @param composedAbilitiesInfo info
     */
    private void checkAndSwitchCardOnStack(ComposedAbilitiesInfo composedAbilitiesInfo) {
        LauncherAbilityFormInfo info = composedAbilitiesInfo.getParentInfo();
        if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(info) || !AbilityFormUtil.isInAbilityStackGroup(info)) {
            Logger.warn(TAG, "checkAndSwitchCardOnStack !isCeliaSuggestionAbilityFormInfo or !isInAbilityStackGroup");
            return;
        }
        if (!composedAbilitiesInfo.isNeedToSwitch()) {
            Logger.warn(TAG, "checkAndSwitchCardOnStack !isNeedToSwitch");
            return;
        }
        // The chain stops quietly if the host view, stack group or paged view is missing.
        // Otherwise it snaps to the page holding info, passing true.
        Optional.of(info)
                .map(LauncherAbilityFormInfo::getAbilityFormHostView)
                .flatMap(AbilityFormHostView::getAbilityFormStackGroup)
                .map(AbilityFormStackGroup::getFormStackView)
                .ifPresent(pagedView -> {
                    Logger.info(TAG, "checkAndSwitchCardOnStack findAndSnapToPage" + info.getFormId());
                    pagedView.findAndSnapToPage(info, true);
                });
    }

    /**
     * showContentLayout
     *
     * @param abilityFormHostView abilityFormHostView
     * @param composedAbilitiesInfo composedAbilitiesInfo
     * @return 是否成功
     */
    private boolean showContentLayout(AbilityFormHostView abilityFormHostView,
        final ComposedAbilitiesInfo composedAbilitiesInfo) {
        if (abilityFormHostView == null) {
            return false;
        }
        final ViewGroup defaultView = abilityFormHostView.getHostDefaultView();
        final View hostFormView = abilityFormHostView.getHostFormView();
        if (defaultView == null || hostFormView == null) {
            Logger.warn(TAG, "showContentLayout defaultView == null || hostFormView == null");
            return false;
        }
        // Content already visible: no reveal runs, but the operate type is still applied, and
        // false lets the caller advance the queue.
        if (hostFormView.getVisibility() == View.VISIBLE) {
            Logger.warn(TAG, "showContentLayout hostFormView.getVisibility() == View.VISIBLE");
            checkAndSetOperateType(composedAbilitiesInfo);
            return false;
        }
        // No loading child to fade out, so no reveal runs.
        if (defaultView.getChildCount() == 0) {
            Logger.warn(TAG, "showContentLayout defaultView.getChildCount() == 0");
            return false;
        }
        Logger.info(TAG, "showContentLayout show content with animation");
        AnimatorSet animatorSet = new AnimatorSet();
        // The 300 ms duration and linear interpolator set on the AnimatorSet are passed to both
        // child animators. The content fades 0 to 1 while the first default-view child fades 1 to
        // 0, after a 200 ms delay.
        animatorSet.setStartDelay(LOTTIE_ASSET_DELAY);
        animatorSet.setDuration(300).setInterpolator(new LinearInterpolator());
        ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(hostFormView, View.ALPHA, 0, 1);
        contentAnimator.setDuration(300).setInterpolator(new LinearInterpolator());
        contentAnimator.addListener(getAnimatorListener(defaultView, hostFormView, composedAbilitiesInfo));
        ObjectAnimator loadingAnimator = ObjectAnimator.ofFloat(defaultView.getChildAt(0),
                View.ALPHA, 1, 0);
        loadingAnimator.setDuration(300).setInterpolator(new LinearInterpolator());
        animatorSet.play(contentAnimator).with(loadingAnimator);
        animatorSet.start();
        return true;
    }

    private AnimatorListenerAdapter getAnimatorListener(ViewGroup defaultView, View hostFormView,
        ComposedAbilitiesInfo composedAbilitiesInfo) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                Logger.info(TAG, "showContentLayout onAnimationStart");
                if (hostFormView != null) {
                    hostFormView.setAlpha(0);
                    hostFormView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Logger.info(TAG, "showContentLayout onAnimationEnd");
                animationFinish();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info(TAG, "showContentLayout onAnimationCancel");
                animationFinish();
            }

            private boolean mIsFinished = false;

            // Runs once on end or cancel, so the default view is always cleared and the command
            // queue always advances.
            private void animationFinish() {
                if (mIsFinished) {
                    return;
                }
                mIsFinished = true;
                if (defaultView != null) {
                    // The loading view is hidden and emptied before the queue moves on.
                    defaultView.setVisibility(View.GONE);
                    defaultView.removeAllViews();
                }
                if (hostFormView != null) {
                    hostFormView.setAlpha(1);
                }
                checkAndSetOperateType(composedAbilitiesInfo);
                ParentAbilityRefreshManager.getInstance()
                        .finishCurrentCommandAndContinueConsume(composedAbilitiesInfo.getParentAbilityFormId(),
                                mCommand);
            }
        };
    }

    private void checkAndSetOperateType(ComposedAbilitiesInfo composedAbilitiesInfo) {
        checkAndSwitchCardOnStack(composedAbilitiesInfo);
        Logger.info(TAG, "checkAndSetOperateType OperateType:" + composedAbilitiesInfo.getOperateType());
        // The operate type is reset to 0 after any stack snap when the card was added to or
        // switched on the stack.
        if (composedAbilitiesInfo.isAddCardToStack() || composedAbilitiesInfo.isNeedToSwitch()) {
            composedAbilitiesInfo.setOperateType(0);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Reset on every run, so the next end or cancel is handled once. The click observer stays
        // registered until doAfterAnimation.
        mIsRefreshAnimationHandled = false;
        LongClickEventObserverManager.getInstance().registerPermanent(mClickEventObserver);
        Logger.info(TAG, "onAnimationStart");
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancel is followed by an end callback; the flag keeps the post-animation work from
        // running twice.
        if (mIsRefreshAnimationHandled) {
            return;
        }
        mIsRefreshAnimationHandled = true;
        showDelayIfNeedPost();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (mIsRefreshAnimationHandled) {
            return;
        }
        mIsRefreshAnimationHandled = true;
        showDelayIfNeedPost();
    }

    private void showDelayIfNeedPost() {
        Logger.info(TAG, "showDelayIfNeedPost mIsDelayToShow " + mIsDelayToShow);
        // Without delayed views the new scene is hidden at once, then cleanup runs. With delayed
        // views, cleanup and queue advance run first, and the scene is handled after the deferred
        // fade-in.
        if (!mIsDelayToShow) {
            hideSceneLayoutIfNeed();
            doAfterAnimation();
        } else {
            doAfterAnimation();
            checkParentFormIsVisible();
        }
    }

    private void checkParentFormIsVisible() {
        // If the command data or parent info is gone, observation stops. A visible parent
        // schedules the fade-in; otherwise onStatusChanged retries later.
        LauncherAbilityFormInfo info = Optional.ofNullable(mCommand)
                .map(Command::getData)
                .map(ComposedAbilitiesInfo::getParentInfo)
                .orElse(null);
        if (info == null) {
            Logger.warn(TAG, "checkParentFormIsVisible current composedInfo's parentInfo has released, unregister listener");
            unregisterListener();
            return;
        }
        boolean isVisible = AbilityFormUtil.isAbilityFormVisible(info);
        if (isVisible) {
            delayToShowContent();
        } else {
            registerListener();
        }
    }

    private void delayToShowContent() {
        // Unregisters first so later status changes cannot schedule a second fade-in. Posting on
        // the container runs showDelayIfNeed on its thread after the portfolio animation duration.
        unregisterListener();
        int delayMillis = ServiceCardUtils.getPortfolioAnimDuration(mContext);
        Logger.info(TAG, "delayToShowContent delayMillis = " + delayMillis);
        mContainer.postDelayed(this::showDelayIfNeed, delayMillis);
    }

    private void registerListener() {
        // The flag is set before the data check, so a repeated call is rejected even when no
        // observer was added.
        if (hasRegistered) {
            Logger.warn(TAG, "registerListener hasRegistered");
            return;
        }
        hasRegistered = true;
        ComposedAbilitiesInfo composedAbilitiesInfo = mCommand.getData();
        if (composedAbilitiesInfo == null) {
            Logger.warn(TAG, "registerListener composedAbilitiesInfo == null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "registerListener: formId = %d, portfolioId = %s",
                composedAbilitiesInfo.getParentAbilityFormId(), composedAbilitiesInfo.getPortfolioId()));
        EventDataRecorder.getInstance().addObserver(this);
    }

    private void unregisterListener() {
        // The flag is cleared only after removeObserver has run.
        if (!hasRegistered) {
            Logger.warn(TAG, "unregisterListener has not registered");
            return;
        }
        ComposedAbilitiesInfo composedAbilitiesInfo = mCommand.getData();
        if (composedAbilitiesInfo == null) {
            Logger.warn(TAG, "unregisterListener composedAbilitiesInfo == null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "unregisterListener: formId = %d, portfolioId = %s",
                composedAbilitiesInfo.getParentAbilityFormId(), composedAbilitiesInfo.getPortfolioId()));
        EventDataRecorder.getInstance().removeObserver(this);
        hasRegistered = false;
    }

    @Override
    public void onStatusChanged() {
        checkParentFormIsVisible();
    }

    private void showDelayIfNeed() {
        Interpolator linear = LauncherAnimUtils.loadInterpolator(mContext, com.huawei.android.launcher.R.interpolator.sharp_curve);
        List<Animator> anims = new ArrayList<>(MAX_CHILD_COUNT);
        Logger.info(TAG, "showDelayIfNeed mDelayShowViews:" + mDelayShowViews.size());
        // Each delayed view is made VISIBLE and faded from 0 to 1 over 233 ms; all of them run
        // together.
        for (View childView : mDelayShowViews) {
            childView.setVisibility(View.VISIBLE);
            final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(childView, "alpha", 0, 1);
            fadeIn.setInterpolator(linear);
            fadeIn.setDuration(ANIMATION_DURATION);
            anims.add(fadeIn);
        }
        AnimatorSet animOld = new AnimatorSet();
        animOld.playTogether(anims);
        AnimatorSet animNew = new AnimatorSet();
        // When the new scene's display mode is 0, its scene layout fades out at the same time as
        // the delayed views fade in.
        if (isNeedDelayHideSceneLayout()) { // 判断是否需要延迟隐藏scene
            Logger.info(TAG, "showDelayIfNeed isNeedDelayHideSceneLayout true");
            // 新sceneLayout淡出动画
            final ObjectAnimator sceneFadeOut = ObjectAnimator.ofFloat(mNewSceneViews.getSceneLayout(), "alpha", 1,
                0);
            sceneFadeOut.setInterpolator(linear);
            sceneFadeOut.setDuration(ANIMATION_DURATION);
            // 淡入淡出动画同时执行
            animNew.play(animOld).with(sceneFadeOut);
        } else {
            Logger.info(TAG, "showDelayIfNeed isNeedDelayHideSceneLayout false");
            animNew.play(animOld);
        }
        // 动画结束或取消后隐藏sceneLayout
        animNew.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                hideSceneLayoutIfNeed();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideSceneLayoutIfNeed();
            }
        });
        animNew.start();
    }

    private boolean isNeedDelayHideSceneLayout() {
        RefreshComposedPortfolioInputInfo portfolioInfo = getSceneInfo(mNewSceneViews);
        Logger.info(TAG, "isNeedDelayHideSceneLayout portfolioInfo:" + portfolioInfo);
        // True only when portfolio info exists and its display mode is 0.
        return portfolioInfo != null && portfolioInfo.getDisplayMode() == 0;
    }

    private RefreshComposedPortfolioInputInfo getSceneInfo(AbilityFormSceneViews sceneViews) {
        // Scene info is the tag on the background layout. The result is null when the scene views,
        // background layout or tag type is missing.
        if (sceneViews == null || sceneViews.getBackgroundLayout() == null) {
            Logger.info(TAG, "getSceneInfo sceneViews or backgroundLayout invalid");
            return null;
        }

        if (!(sceneViews.getBackgroundLayout().getTag() instanceof RefreshComposedPortfolioInputInfo)) {
            return null;
        }
        return (RefreshComposedPortfolioInputInfo) sceneViews.getBackgroundLayout().getTag();
    }

    private void hideSceneLayoutIfNeed() {
        Logger.info(TAG, "hideSceneLayoutIfNeed");
        RefreshComposedPortfolioInputInfo portfolioInfo = getSceneInfo(mNewSceneViews);
        // The scene layout goes INVISIBLE when portfolio info exists and the display mode is not
        // 1. Example: mode 0 hides it after its fade-out; mode 1 leaves it shown.
        if (portfolioInfo != null && portfolioInfo.getDisplayMode() != 1
                && mNewSceneViews.getSceneLayout() != null) {
            mNewSceneViews.getSceneLayout().setVisibility(View.INVISIBLE);
        }
        // When a single form fills the layout, the background is made transparent. The portfolio
        // update and parent-child rebuild run whenever command data exists, even without scene
        // views.
        Optional.ofNullable(mCommand.getData()).ifPresent(data -> {
            if (mNewSceneViews != null && mNewSceneViews.getBackgroundLayout() != null
                && isOnlyOneAbilityFullFillLayout(data.getComposedAbilities())) {
                Logger.info(TAG, "hideSceneLayoutIfNeed setBackgroundColor");
                mNewSceneViews.getBackgroundLayout().setBackgroundColor(Color.TRANSPARENT);
            }
            data.updatePortfolioInfoIfNeed();
            data.rebuildParentChildAppRelation();
        });
    }

    private boolean isOnlyOneAbilityFullFillLayout(ComposedAbilitiesBaseInfo composedAbilitiesBaseInfo) {
        // True only with no child apps and exactly one non-null child form at cell (0,0). Example:
        // one form at (0,0) plus one app gives false.
        if (composedAbilitiesBaseInfo == null || !composedAbilitiesBaseInfo.getChildApps().isEmpty()) {
            return false;
        }
        List<LauncherAbilityFormInfo> allChildFormAbility = composedAbilitiesBaseInfo.getChildAbilityList();
        if (CollectionUtil.isListEmpty(allChildFormAbility) || allChildFormAbility.size() != 1) {
            return false;
        }
        LauncherAbilityFormInfo formInfo = allChildFormAbility.get(0);
        if (formInfo == null) {
            return false;
        }
        return formInfo.getCellY() == 0 && formInfo.getCellX() == 0;
    }

    public void setAbilityHostView(AbilityFormHostView abilityFormHostView) {
        // Used later by doAfterAnimation; set it before start so the content reveal can run.
        mAbilityHostView = abilityFormHostView;
    }

    public void setContainer(FrameLayout container) {
        // Must be set before start, which returns false while it is null.
        mContainer = container;
    }
}
