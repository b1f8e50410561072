/*
 * The PC recents overview state holds three one-shot flags: animate, entered by three-key
 * navigation, and entered from the negative screen. Callers set these flags, and
 * doAnimationForRecentsView reads them when PcRecentsViewStateController builds an overview
 * transition. The controller then clears the flags, so they must be set before each transition.
 * When PcRecentsLayoutManager asks for the double layout, the entry animation takes that path.
 * Otherwise task views slide from a start offset to an off-screen target, and the duration depends
 * on the device and on where the entry came from.
 */
package com.huawei.android.launcher.productive.rencent.utils.uioverrides;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsViewAnimationUtil;
import com.huawei.android.launcher.productive.rencent.quickstep.PcRecentsModel;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.productive.rencent.views.PcLauncherRecentsView;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;

import java.util.Optional;

/**
 * 多任务概览状态
 *
 */
public class PcOverviewState extends PcLauncherState {
    /**
     * Set through setDoAnimation before entering overview. Together with mIsFromNegativeScreen, it
     * decides whether doAnimationForRecentsView does anything.
     */
    private boolean mIsDoAnimation = false;
    /**
     * When true, the recents view keeps its current page and the slide starts at offset 0.
     */
    private boolean mIsFromThreeKeyNavigation = false;
    private boolean mIsFromNegativeScreen = false;

    /**
     * Subclasses supply duration and flags, but the second base argument is the same for every
     * overview state.
     */
    protected PcOverviewState(int id, int transitionDuration, int flags) {
        super(id, 12, transitionDuration, flags);
    }

    /**
     * Chains through the two-argument constructor, which adds the default flags.
     */
    public PcOverviewState(int id) {
        this(id, 250);
    }

    public PcOverviewState(int id, int transitionDuration) {
        this(id, transitionDuration, 1561);
    }

    @Override
    public Optional<View> getFinalFocus(PcHomeLauncher pcRecentsViewContainer) {
        // A null container gives an empty Optional. A null panel also gives an empty Optional
        // through ofNullable.
        if (pcRecentsViewContainer == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(pcRecentsViewContainer.getRecentOverviewPanel());
    }

    @Override
    public void doAnimationForRecentsView(PcRecentsView recentsView) {
        // Runs only when animation was requested or entry came from the negative screen. A null
        // view is skipped without error.
        if ((mIsDoAnimation || mIsFromNegativeScreen) && null != recentsView) {
            recentsView.setVisibility(View.VISIBLE);
            // Jumps to the last child page unless entry came from three-key navigation.
            if (!mIsFromThreeKeyNavigation) {
                recentsView.setCurrentPage(((ViewGroup) recentsView).getChildCount() - 1);
            }
            final Application application = LauncherApplication.getActiveInstance();
            boolean isFromApp = false;
            // isFromApp stays false when there is no active application or context, so the non-app
            // timings below apply.
            if (application != null && application.getApplicationContext() != null
                    && PcRecentsModel.INSTANCE.get(application.getApplicationContext()).isFromApp()) {
                isFromApp = true;
            }
            // The double path sets up and runs its own animation, so the single-row slide below
            // must not also run.
            if (isDoingDoubleAnimForRecents(isFromApp, recentsView)) {
                return;
            }
            recentsView.doAnimationInit(mIsFromThreeKeyNavigation);
            //通过三键导航或从负一屏进入时，初始位置不需要向左偏移
            int startTranslateX = (mIsFromThreeKeyNavigation || mIsFromNegativeScreen)
                    ? 0 : -PcLayoutUtils.getTaskWidth();
            // Example: with a task width of 200, a normal entry slides from -200 to -600 over 400,
            // while a three-key or negative-screen entry starts at 0.
            int targetTranslateX = -PcLayoutUtils.getTaskWidth() * 3; //目标移动到屏幕外
            int duration = 400;
            //从应用通过三键导航进入时，动画时长调整为350毫秒
            if (isFromApp && LauncherAnimUtils.isFromThreeKey()) {
                duration = 350;
            }
            // On enhanced lite devices, a non-app entry only travels 1.5 task widths (-300 for
            // width 200) over 300. An app entry uses 350 whether or not three-key applies.
            if (Settings.isEnhancedLiteDevice()) {
                if (!isFromApp) {
                    targetTranslateX = (int) (-PcLayoutUtils.getTaskWidth() * 1.5f); //目标移动到屏幕外
                    duration = 300;
                } else {
                    duration = 350;
                }
            }
            recentsView.doTaskViewAnimation(targetTranslateX, startTranslateX, duration);
        }
    }

    /**
     * Does nothing. The controller still calls it when the overview transition animator starts.
     */
    @Override
    public void onStateEnabled(PcHomeLauncher launcher) {
    }

    @Override
    public boolean isShouldDoAnimation() {
        return mIsDoAnimation;
    }

    @Override
    public void setDoAnimation(boolean isDoAnimation) {
        this.mIsDoAnimation = isDoAnimation;
    }

    @Override
    public void setFromThreeKeyNavigation(boolean isFromThreeKey) {
        mIsFromThreeKeyNavigation = isFromThreeKey;
    }

    @Override
    public boolean getFromThreeKeyNavigation() {
        return mIsFromThreeKeyNavigation;
    }

    public void setFromNegativeScreen(boolean isFromNegativeScreen) {
        mIsFromNegativeScreen = isFromNegativeScreen;
    }

    /**
     * Returns true after starting the double init animation, hiding task headers and, for a
     * PcLauncherRecentsView, running the single-to-double animation. Returns false when no double
     * layout is needed, leaving the caller to slide.
     */
    private boolean isDoingDoubleAnimForRecents(boolean isFromApp, PcRecentsView openRecentsView) {
        if (!PcRecentsLayoutManager.needChangeToDouble()) {
            return false;
        }
        PcRecentsViewAnimationUtil.doInitAnimForDouble(isFromApp, mIsFromThreeKeyNavigation,
                                                       openRecentsView, mIsFromNegativeScreen);
        openRecentsView.hideTaskHeader();
        if (openRecentsView instanceof PcLauncherRecentsView) {
            ((PcLauncherRecentsView) openRecentsView).doAnimSingleToDouble(null, true, true);
        }
        return true;
    }
}
