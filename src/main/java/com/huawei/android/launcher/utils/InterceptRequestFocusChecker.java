/*
 * Decides whether focus requests should be intercepted, based on a snapshot of device and input
 * conditions. getCurrentState builds a State from the running Launcher: phone layout, foldable
 * device, touch mode, touch exploration, and an external D-pad flag read from
 * ExternalDpadLiveData. State.shouldIntercept combines these flags into the decision. onCreate and
 * onDestroy are meant to be paired: they add and remove a permanent observer on the D-pad live
 * data and a global focus listener on the launcher window's decor view. onKeyEvent feeds key
 * events into the live data, and without a Launcher the DEFAULT state is used.
 */
package com.huawei.android.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;

import androidx.lifecycle.Observer;

import com.huawei.android.launcher.DeviceProfile;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Optional;

/**
 * Decides whether focus requests should be intercepted. Search
 * {@link InterceptRequestFocusChecker#shouldIntercept(String)} to find usage.
 */
public class InterceptRequestFocusChecker {
    private static final String TAG = "InterceptRequestFocusChecker";

    /**
     * Flags in order are phone, foldable, in touch mode, accessibility and external D-pad. Because
     * touch mode is set, DEFAULT never intercepts.
     */
    public static final State DEFAULT = new State(true, false, true, false, false);

    // 监听外接键盘
    private final Observer<Boolean> mDpadObserver = hasDpad -> Logger.info(TAG, "onChanged: hasDpad=" + hasDpad);
    /**
     * Views that are null or in touch mode are ignored, and only a view whose background or
     * foreground drawable declares a focused state is considered. The explicit parentheses group
     * the two drawable checks before the && with shouldIntercept.
     */
    private final ViewTreeObserver.OnGlobalFocusChangeListener mFocusChangeListener = (oldView, newView) -> {
        if (newView == null || newView.isInTouchMode()) {
            return;
        }
        Drawable background = newView.getBackground();
        Drawable foreground = newView.getForeground();
        // shouldIntercept runs with logging off, so each focus move produces only the single log
        // line below, which carries a stack trace showing what moved focus.
        if ((background != null && background.hasFocusStateSpecified()
                || foreground != null && foreground.hasFocusStateSpecified())
                && shouldIntercept("onGlobalFocusChanged", false)) {
            Logger.info(TAG, "onGlobalFocusChanged: " + newView + " " + Log.getStackTraceString(new Throwable()));
        }
    };
    private final ExternalDpadLiveData mDpadLiveData;
    private final AccessibilityManager mAccessibilityManager;

    /**
     * Both the accessibility manager and the D-pad live data are built from the application
     * context, not from the context passed in, and the live data is given the display helper
     * executor's handler.
     */
    public InterceptRequestFocusChecker(Context context) {
        Context applicationContext = context.getApplicationContext();
        mAccessibilityManager = context.getApplicationContext().getSystemService(AccessibilityManager.class);
        mDpadLiveData = new ExternalDpadLiveData(applicationContext, Executors.DISPLAY_HELPER_EXECUTOR.getHandler());
    }

    /**
     * The D-pad observer is registered before the launcher check, so D-pad tracking starts even
     * when no Launcher exists. The focus listener is added only when the decor view's tree
     * observer is still alive.
     */
    public void onCreate() {
        mDpadLiveData.observeForever(mDpadObserver);
        Activity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        ViewTreeObserver viewTreeObserver = launcher.getWindow().getDecorView().getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalFocusChangeListener(mFocusChangeListener);
        }
    }

    /**
     * Mirrors onCreate: the observer is always removed, and the focus listener is removed only
     * when a Launcher exists and its tree observer is alive.
     */
    public void onDestroy() {
        mDpadLiveData.removeObserver(mDpadObserver);
        Activity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        ViewTreeObserver viewTreeObserver = launcher.getWindow().getDecorView().getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalFocusChangeListener(mFocusChangeListener);
        }
    }

    /**
     * The public entry always logs, but only when the state is not in touch mode.
     */
    public boolean shouldIntercept(String reason) {
        return shouldIntercept(reason, true);
    }

    private boolean shouldIntercept(String reason, boolean log) {
        State state = getCurrentState();
        if (!state.isInTouchMode && log) {
            Logger.info(TAG, "shouldIntercept: " + state + "; " + reason);
        }
        return state.shouldIntercept();
    }

    /**
     * A new State is built on each call, so the decision reflects the conditions at that moment.
     * Accessibility counts only when the manager is enabled and touch exploration is on.
     */
    public State getCurrentState() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return DEFAULT;
        }
        return new State(isPhone(launcher), FoldDeviceManager.isFoldable(), isInTouchMode(launcher),
                mAccessibilityManager.isEnabled() && mAccessibilityManager.isTouchExplorationEnabled(),
                hasExternalDpad());
    }

    /**
     * A missing device profile is treated as a phone.
     */
    private boolean isPhone(Launcher launcher) {
        return Optional.ofNullable(launcher.getDeviceProfile())
                .map(DeviceProfile::isPhone)
                .orElse(true);
    }

    /**
     * A missing root view counts as touch mode, which forces shouldIntercept to false.
     */
    private boolean isInTouchMode(Launcher launcher) {
        return Optional.ofNullable(launcher.getRootView())
                .map(View::isInTouchMode)
                .orElse(true);
    }

    /**
     * Before the live data has any value it reads as null, which is treated as no external D-pad.
     */
    private boolean hasExternalDpad() {
        Boolean value = mDpadLiveData.getValue();
        return value != null ? value : false;
    }

    /**
     * process key event.
     */
    public void onKeyEvent(KeyEvent event) {
        mDpadLiveData.onKeyEvent(event);
    }

    /**
     * An immutable snapshot of the five flags that drive the intercept decision.
     */
    public static class State {
        private final boolean isPhone;
        private final boolean isFoldable;
        private final boolean isInTouchMode;
        private final boolean isAccessibilityEnabled;
        private final boolean mHasExternalDpad;

        public State(boolean isPhone, boolean isFoldable, boolean isInTouchMode, boolean isAccessibilityEnabled,
                boolean hasExternalDpad) {
            this.isPhone = isPhone;
            this.isFoldable = isFoldable;
            this.isInTouchMode = isInTouchMode;
            this.isAccessibilityEnabled = isAccessibilityEnabled;
            mHasExternalDpad = hasExternalDpad;
        }

        @Override
        public String toString() {
            // Only the flags that are true are listed, followed by the decision. For example, a
            // phone outside touch mode prints "State {phone intercept=true}".
            StringBuilder b = new StringBuilder("State {");
            if (isPhone) {
                b.append("phone ");
            }
            if (isFoldable) {
                b.append("foldable ");
            }
            if (isInTouchMode) {
                b.append("inTouchMode ");
            }
            if (isAccessibilityEnabled) {
                b.append("accessibilityEnabled ");
            }
            if (mHasExternalDpad) {
                b.append("hasExternalDpad ");
            }
            b.append("intercept=").append(shouldIntercept());
            b.append('}');
            return b.toString();
        }

        /**
         * The device must be a phone or a foldable, and must be out of touch mode, with no touch
         * exploration and no external D-pad. For example, a foldable with a D-pad attached gives
         * false, and the same device without one gives true.
         */
        public boolean shouldIntercept() {
            return (isPhone || isFoldable) && !isInTouchMode && !isAccessibilityEnabled && !mHasExternalDpad;
        }
    }
}
