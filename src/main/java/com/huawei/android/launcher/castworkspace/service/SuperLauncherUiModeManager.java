/*
 * Keeps the current night-mode flag and pushes each change to registered listeners as a
 * Configuration night constant. setNightMode stores the flag and then notifies every listener
 * synchronously. Listeners are held in a CopyOnWriteArrayList, and null or duplicate adds are
 * rejected with a warning. The instance is created by the holder class the first time getInstance
 * is called.
 */
package com.huawei.android.launcher.castworkspace.service;

import android.content.res.Configuration;

import com.huawei.android.launcher.castworkspace.utils.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * uiMode的变化管理
 *
 */
public class SuperLauncherUiModeManager {
    private static final String TAG = "SuperLauncherUiModeManager";
    private final CopyOnWriteArrayList<CastUiModeListener> mCastUiModeListeners = new CopyOnWriteArrayList<>();
    /**
     * Stays false until setNightMode is first called; isNightMode returns this value.
     */
    private boolean isNightMode = false;

    private SuperLauncherUiModeManager() {
    }

    /**
     * 添加listener
     *
     * @param listener listener
     */
    public void addUiModeListener(CastUiModeListener listener) {
        if (listener == null) {
            Logger.warn(TAG, "addUiModeListener listener is null.");
            return;
        }
        if (mCastUiModeListeners.contains(listener)) {
            Logger.warn(TAG, "listener is already added.");
            return;
        }
        mCastUiModeListeners.add(listener);
    }

    /**
     * 移除listener
     *
     * @param listener listener
     */
    public void removeUiModeListener(CastUiModeListener listener) {
        if (listener == null) {
            Logger.warn(TAG, "removeUiModeListener listener is null.");
            return;
        }
        mCastUiModeListeners.remove(listener);
    }

    public static SuperLauncherUiModeManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 设置夜间模式
     *
     * @param isNightMode 是夜间模式还是普通模式
     */
    public void setNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        // Listeners receive only UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO, not a full uiMode value
        // that includes type bits.
        int uiMode = isNightMode ? Configuration.UI_MODE_NIGHT_YES : Configuration.UI_MODE_NIGHT_NO;
        // Listeners are notified even when the value did not change, so calling
        // setNightMode(false) twice notifies every listener twice.
        notifyListeners(uiMode);
    }

    private void notifyListeners(int uiMode) {
        for (CastUiModeListener listener : mCastUiModeListeners) {
            listener.onCastUiModeChange(uiMode);
        }
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    /**
     * 单例持有者
     *
     *
     */
    private static class Instance {

        /**
         * The JVM initializes this field when Instance is first loaded, which happens on the first
         * getInstance call and is thread-safe without locking.
         */
        private static final SuperLauncherUiModeManager INSTANCE = new SuperLauncherUiModeManager();

    }

    /**
     * sink变化监听
     *
     *
     */
    public interface CastUiModeListener {
        /**
         * ui mode 变化调用
         */
        void onCastUiModeChange(int uiMode);
    }
}
