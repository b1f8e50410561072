/*
 * Tracks whether system single-hand mode is on and whether it may be entered, as a process-wide
 * singleton tied to the activity lifecycle. onCreate builds three setting observers and computes
 * device support: the global "single_hand_mode" string, the system "single_hand_screen_zoom" flag
 * and the secure magnification flag. onDestroy unregisters and drops them. Before onCreate, mode
 * reads off, availability reads false and any callback passed in is discarded. After onDestroy,
 * mode reads off and availability falls back to device support alone. Mode changes reach the
 * callback only while gesture navigation is active.
 */
package com.huawei.android.launcher.quickstep.singlehand;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SettingsObserver;
import com.huawei.android.launcher.utils.interact.GestureUtil;

public class SingleHandManager implements ActivityFollower {

    private SingleHandModeObserver mSingleHandModeObserver = null;

    private SettingsObserver.System mScreenZoomObserver;
    private SettingsObserver.Secure mZoomGestureObserver;

    private boolean mIsDeviceSupport;

    private SingleHandManager() {

    }

    @Override
    public void onCreate(Context context) {
        // A null context leaves every observer unset, so the manager stays in its pre-create
        // state.
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        mSingleHandModeObserver = new SingleHandModeObserver(resolver);
        mSingleHandModeObserver.registerUpdaterObserver();

        // The change callbacks are empty; these observers are only polled through isEnabled() in
        // isSingleHandAvailable.
        mScreenZoomObserver = new SettingsObserver.System(resolver) {
            @Override
            public void onSettingChanged(boolean isEnabled) {
                // nothing
            }
        };
        mScreenZoomObserver.register("single_hand_screen_zoom", 1);

        mZoomGestureObserver = new SettingsObserver.Secure(resolver) {
            @Override
            public void onSettingChanged(boolean isEnabled) {
                // nothing
            }
        };
        mZoomGestureObserver.register("accessibility_display_magnification_enabled", 0);
        // The device counts as supported when the single-mode system property is set or the device
        // is foldable.
        mIsDeviceSupport = SingleHandVerified.IS_SUPPORT_SINGLEMODE || FoldDeviceManager.isFoldable();
    }

    @Override
    public void onDestroy(Context context) {
        if (mSingleHandModeObserver != null) {
            mSingleHandModeObserver.unregisterContentObserver();
            mSingleHandModeObserver = null;
        }

        if (mScreenZoomObserver != null) {
            mScreenZoomObserver.unregister();
            mScreenZoomObserver = null;
        }

        if (mZoomGestureObserver != null) {
            mZoomGestureObserver.unregister();
            mZoomGestureObserver = null;
        }
    }

    /**
     * Holder singleton
     */
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call through holder class initialization, which the JVM
         * runs once.
         */
        private static final SingleHandManager INSTANCE = new SingleHandManager();
    }

    public static SingleHandManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isSingleHandMode() {
        // Mode is on when the cached setting string is neither null nor empty; any non-empty value
        // counts, whatever its content.
        return mSingleHandModeObserver != null && !TextUtils.isEmpty(mSingleHandModeObserver.mLazyValue);
    }

    public boolean isSingleHandAvailable() {
        // A missing screen-zoom observer counts as allowed and a missing magnification observer as
        // off, so after onDestroy the result is just mIsDeviceSupport; before onCreate that field
        // is false.
        boolean isVoiceOk = mScreenZoomObserver == null || mScreenZoomObserver.isEnabled();
        boolean zoomGesture = mZoomGestureObserver != null && mZoomGestureObserver.isEnabled();
        return mIsDeviceSupport && isVoiceOk && !zoomGesture;
    }

    /**
     * The callback is kept only on the current observer. After onDestroy and onCreate, the new
     * observer starts without one, so the callback must be set again.
     */
    public void setCallBack(SingleHandCallback sigleHandCallBack) {
        if (mSingleHandModeObserver != null) {
            mSingleHandModeObserver.setCallback(sigleHandCallBack);
        }
    }

    /**
     * 判断是否已设置回调
     *
     * @return boolean
     */
    public boolean isCallBackExist() {
        if (mSingleHandModeObserver == null) {
            return false;
        }
        return mSingleHandModeObserver.isCallBackExist();
    }

    private static class SingleHandModeObserver extends ContentObserver {
        private String mLazyValue = "";
        private ContentResolver mContentResolver;
        private SingleHandCallback mCallback;

        /**
         * A Handler on the constructing thread's Looper receives changes. The initial read happens
         * while no callback is set, so nothing is reported for it.
         */
        SingleHandModeObserver(ContentResolver resolver) {
            super(new Handler());
            mContentResolver = resolver;
            refreshLazyValue();
        }

        private void registerUpdaterObserver() {
            if (mContentResolver == null) {
                Logger.err("SingleHandManager ", "registerUpdaterObserver mContentResolver is null");
                return;
            }
            ContentObserverUtil.registerContentObserver(mContentResolver,
                    Settings.Global.getUriFor("single_hand_mode"), true, this);
        }

        private void unregisterContentObserver() {
            if (mContentResolver == null) {
                return;
            }
            mContentResolver.unregisterContentObserver(this);
        }

        /**
         * This method is called when a content change occurs.
         *
         * @param selfChange True if this is a self-change notification.
         */
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshLazyValue();
        }

        private void refreshLazyValue() {
            if (mContentResolver == null) {
                return;
            }
            // Settings.Global.getString returns null for an unset key, which isSingleHandMode
            // treats as off.
            mLazyValue = Settings.Global.getString(mContentResolver, "single_hand_mode");
            Logger.ii("SingleHandManager ", "refreshLazyValue mLazyValue:" + mLazyValue + " mCallback:" + mCallback);
            // The cached value is updated either way; only the notification depends on gesture
            // navigation.
            if (mCallback != null && GestureUtil.isGestureNav()) {
                mCallback.onSingleHandChanged(mLazyValue);
            }
        }

        private boolean isCallBackExist() {
            return mCallback != null;
        }

        private void setCallback(SingleHandCallback callback) {
            mCallback = callback;
        }
    }

    public interface SingleHandCallback {
        /**
         * 来自系统的单手模式回调
         *
         * @param mode 单手模式
         */
        void onSingleHandChanged(String mode);
    }
}
