/*
 * Decides when the form stack guide appears and holds the guide view while it is in the launcher
 * window. Each call to isShowFormStackGuide either counts one more slide or, once enough slides
 * have been counted, adds the guide through the WindowManager and counts one more interruption.
 * hideFormStackGuide removes the view and restarts the slide count. The showed flag and the
 * interruption count are persisted in the launcher settings and read once when the singleton is
 * built, while the slide count lives only in memory.
 */
package com.huawei.android.launcher.abilityform.view.formstackguide;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.animation.slide.SlidingStackAnim;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class FormStackGuideManager {
    private static final String TAG = "FormStackGuideManager";

    private static final String FORM_STACK_GUIDE_SHOWED = "FORM_STACK_GUIDE_SHOWED";
    private static final String FORM_STACK_GUIDE_INTERRUPT_TIMES = "FORM_STACK_GUIDE_INTERRUPT_TIMES";

    /**
     * Worked case from a fresh state: three calls return false and raise the slide count to 3, and
     * the fourth shows the guide and raises interruptions to 1. After a hide, three more slides
     * are needed. Once interruptions reach 3, or the showed flag is true, no call shows it.
     */
    private static final int INTERRUPT_MOST_TIMES = 3;
    private static final int SLID_MOST_TIMES = 3;

    private int mUserInterruptTimes;
    private int mUserSlidTimes;

    private boolean isFormStackGuideShowed;
    private boolean isViewAdded;

    /**
     * This is null until the first show. hideFormStackGuide tests isViewAdded before touching it,
     * so it is not read while still null.
     */
    private Optional<FormStackGuideView> mFormStackGuideView;

    /**
     * Reads both persisted values, so LauncherApplication must already have an active instance
     * when getInstance is first called.
     */
    private FormStackGuideManager() {
        getFormStackGuideShowed();
        getUserInterruptTimes();
    }

    public static synchronized FormStackGuideManager getInstance() {
        return SingletonHolder.FORM_STACK_EXPAND_GUIDE_MANAGER;
    }

    /**
     * 隐藏引导态View
     */
    public void hideFormStackGuide() {
        Logger.info(TAG, "hideFormStackGuide#mIsViewAdded:" + isViewAdded);
        Optional<WindowManager> windowManager = getWindowManager();
        // Only a view that showFormStackGuide actually added is removed. A repeated call does
        // nothing, for example a fade-out end after a navigation event has already hidden the
        // guide.
        if (isViewAdded && windowManager.isPresent() && mFormStackGuideView.isPresent()) {
            // Restores the stack title that initAllView made invisible, before the view leaves the
            // window.
            mFormStackGuideView.get().setTitleVisibility();
            windowManager.get().removeViewImmediate(mFormStackGuideView.get());
            // Because the slide count is reset, the next show again needs SLID_MOST_TIMES slides.
            mUserSlidTimes = 0;
            isViewAdded = false;
            mFormStackGuideView = Optional.empty();
        }
    }

    /**
     * 判断是否显示引导态
     *
     * @param abilityFormStackView 卡片堆叠区View
     * @return 是否展示引导页
     */
    public boolean isShowFormStackGuide(AbilityFormStackView abilityFormStackView) {
        if (isLauncherInEditMode()) {
            Logger.info(TAG, "isLauncherInEditMode");
            return false;
        }
        boolean isShowFormStackGuide = isShouldShowFormStackGuide();
        if (isShowFormStackGuide) {
            SlidingStackAnim.getInstance().endSlidAnim(); // 引导页展示时，结束滑动动画
            showFormStackGuide(abilityFormStackView);
            // The interruption is counted when the guide is shown, not when it is dismissed, so a
            // guide finished by the slide-down gesture still counts once.
            setUserInterruptTimes();
        } else {
            setUserSlidTimes();
        }
        return isShowFormStackGuide;
    }

    private boolean isLauncherInEditMode() {
        LauncherModel.Callbacks callbacks = Launcher.getLauncher();
        if (callbacks == null) {
            return false;
        }
        return callbacks.isInEditMode();
    }

    private Optional<FormStackGuideView> getFormStackGuideView() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            return Optional.empty();
        }

        View view = launcher.getLayoutInflater().inflate(R.layout.form_stack_guide_layout, launcher.getDragLayer(), false);
        if (view instanceof FormStackGuideView) {
            return Optional.ofNullable((FormStackGuideView) view);
        }
        return Optional.empty();
    }

    private void showFormStackGuide(AbilityFormStackView abilityFormStackView) {
        if (abilityFormStackView == null || abilityFormStackView.getContentInfo() == null) {
            Logger.err(TAG, "abilityFormStackView or getContentInfo is null");
            return;
        }
        Optional<WindowManager> windowManager = getWindowManager();
        // While the guide is attached the existing view is kept. Otherwise a new one is inflated
        // against the drag layer without being attached to it.
        mFormStackGuideView = isViewAdded ? mFormStackGuideView : getFormStackGuideView();
        Optional<WindowManager.LayoutParams> layoutParams = getWindowManagerParams();
        Logger.info(TAG, "showFormStackGuide#mIsViewAdded:" + isViewAdded);
        // A call while the guide is already attached adds nothing, but isShowFormStackGuide still
        // counts an interruption for it.
        if (!isViewAdded && windowManager.isPresent() && mFormStackGuideView.isPresent() && layoutParams.isPresent()) {
            windowManager.get().addView(mFormStackGuideView.get(), layoutParams.get());
            AbilityFormStackGroup abilityFormStackGroup = abilityFormStackView.getContentInfo().getStackGroup();
            // initAllView needs the stack group's position in the window to place the holes, tips
            // and indicator.
            mFormStackGuideView.get().initAllView(abilityFormStackGroup);
            isViewAdded = true;
        }
    }

    private Optional<WindowManager.LayoutParams> getWindowManagerParams() {
        if (Launcher.getLauncher() == null) {
            return Optional.empty();
        }
        if (Launcher.getLauncher().getWindow() == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(Launcher.getLauncher().getWindow().getAttributes());
    }

    private Optional<WindowManager> getWindowManager() {
        Activity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(launcher.getWindowManager());
    }

    /**
     * 设置是否已经展示过引导态
     *
     * @param isShowed 是否展示引导
     */
    public void setFormStackGuideShowed(boolean isShowed) {
        // Once true, the flag never changes again, in memory or in settings. A call with false
        // while the flag is unset stores false.
        if (isFormStackGuideShowed) { // 如果已经展示过则不更改值
            return;
        }
        isFormStackGuideShowed = isShowed;
        LauncherApplication.getActiveInstance().getSettings().saveKey(FORM_STACK_GUIDE_SHOWED, isShowed);
    }

    private void getFormStackGuideShowed() {
        isFormStackGuideShowed = LauncherApplication.getActiveInstance().getSettings()
                .getBooleanValueFromSettingsSp(FORM_STACK_GUIDE_SHOWED, false);
    }

    private void setUserInterruptTimes() {
        mUserInterruptTimes++;
        LauncherApplication.getActiveInstance().getSettings().saveIntValueToSettingsSp(FORM_STACK_GUIDE_INTERRUPT_TIMES, mUserInterruptTimes);
    }

    private void getUserInterruptTimes() {
        mUserInterruptTimes = LauncherApplication.getActiveInstance().getSettings()
                .getIntValueFromSettingsSp(FORM_STACK_GUIDE_INTERRUPT_TIMES, 0);
    }

    private boolean isShouldShowFormStackGuide() {
        return !isFormStackGuideShowed && mUserSlidTimes >= SLID_MOST_TIMES && mUserInterruptTimes < INTERRUPT_MOST_TIMES;
    }

    private void setUserSlidTimes() {
        // Slides stop being counted once the guide has been completed.
        if (isFormStackGuideShowed) {
            return;
        }
        mUserSlidTimes++;
    }

    /**
     * 单例内部初始化
     */
    private static class SingletonHolder {
        private static final FormStackGuideManager FORM_STACK_EXPAND_GUIDE_MANAGER = new FormStackGuideManager();
    }

}
