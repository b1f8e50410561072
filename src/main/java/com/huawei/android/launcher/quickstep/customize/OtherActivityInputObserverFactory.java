/*
 * Decides, from a RunningTaskInfo and the exit state held by ExitAppAnimationManager, whether a
 * gesture on another activity needs an ability-form gesture observer. Without a positive ability
 * form id it returns empty. Otherwise it compares the task's base package with the recorded exit,
 * bundle and child-icon package names, and checks whether the top activity counts as app-locked.
 * On a match it returns an AbilityFormGesturesController, wired with a round-image observer and
 * one of two animation controllers. The factory is a stateless singleton, got through getInstance.
 */
package com.huawei.android.launcher.quickstep.customize;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.text.TextUtils;

import com.huawei.android.launcher.abilityform.animation.exitapp.AbilityFormGesturesAnimController;
import com.huawei.android.launcher.abilityform.animation.exitapp.AbilityFormGesturesController;
import com.huawei.android.launcher.abilityform.animation.exitapp.AbilityFormRoundImageView;
import com.huawei.android.launcher.abilityform.composite.core.animation.CeliaAbilityAnimController;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;

import java.util.Locale;
import java.util.Optional;

/**
 * other activity input observer factory
 */
public class OtherActivityInputObserverFactory {
    private static final String TAG = "OtherActivityInputObserverFactory";
    private static final String OHOS_SUGGESTION_PACKAGE = "com.huawei.ohos.suggestion";
    private static final OtherActivityInputObserverFactory INSTANCE = new OtherActivityInputObserverFactory();

    private OtherActivityInputObserverFactory() {
    }

    /**
     * create OtherActivity Gesture Observer
     *
     * @param info RunningTaskInfo
     * @return OtherActivityGestureObserver
     */
    public Optional<OtherActivityInputObserver> createOtherActivityGestureObserver(
        ActivityManager.RunningTaskInfo info) {
        if (info == null) {
            Logger.info(TAG, "createOtherActivityGestureObserver taskInfo is null");
            return Optional.empty();
        }
        return createGestureObserverForAbilityForm(info);
    }

    private Optional<OtherActivityInputObserver> createGestureObserverForAbilityForm(
        ActivityManager.RunningTaskInfo info) {
        ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
        long formId = manager.getAbilityFormId();
        String packageName = manager.getExitAppPackageName();
        String bundleName = manager.getExitAbilityBundleName();
        String childPackageName = manager.getChildIconPackageName();
        boolean needAddShadow = false;
        // A form id of zero or less means no ability form is taking part, so no observer is built.
        if (formId <= 0) {
            return Optional.empty();
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "createGestureObserverForAbilityForm formId=%d, packageName=%s bundleName=%s childPackage=%s",
            formId, packageName, bundleName, childPackageName));
        ComponentName componentName = info.topActivity;
        // The top activity may be absent, so a null class name is passed to the app-lock check in
        // that case.
        String topActivity = componentName == null ? null : componentName.getClassName();
        boolean isAppLock = ProviderCallUtils.isAppLock(topActivity);
        String basePackage = info.baseActivity.getPackageName();
        // The shadow variant is chosen when the base package is the child icon's package, when a
        // child form exists and the base matches the bundle, or when the task is app-locked and
        // the exit package is the suggestion package constant. TextUtils.equals treats two nulls
        // as equal.
        if (TextUtils.equals(basePackage, childPackageName)
            || (manager.getChildFormId() > 0 && TextUtils.equals(basePackage, bundleName))
            || (isAppLock && OHOS_SUGGESTION_PACKAGE.equals(packageName))) {
            needAddShadow = true;
        }
        // needAddShadow is one of the accepting conditions, so every shadow case above also
        // produces an observer.
        if (isAppLock || TextUtils.equals(basePackage, packageName) || needAddShadow
            || TextUtils.equals(basePackage, bundleName)) {
            OtherActivityInputObserver observer = new AbilityFormGesturesController();
            // The swipe-handler observer is set before the round-image observer, and both are
            // attached before the controller is returned to the caller.
            observer.setWindowTransformSwipeHandlerObserver(needAddShadow
                ? new CeliaAbilityAnimController()
                : new AbilityFormGesturesAnimController());
            observer.setRoundImageViewObserver(new AbilityFormRoundImageView());
            return Optional.of(observer);
        }
        return Optional.empty();
    }

    public static OtherActivityInputObserverFactory getInstance() {
        return INSTANCE;
    }
}
