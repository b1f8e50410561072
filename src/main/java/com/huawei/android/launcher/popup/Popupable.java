package com.huawei.android.launcher.popup;

/**
 * 标识View可以点击弹出PopupContainerWithArrow
 */
public interface Popupable extends PopupView {
    /**
     * 执行打开动作，默认直接运行
     */
    default void doClickAnimWithoutTouchEvent(Runnable openRun) {
        // A null runnable is ignored. Otherwise it runs at once on the calling thread, with no
        // animation.
        if (openRun == null) {
            return;
        }

        openRun.run();
    }

    /**
     * @return can popup a shortcut menu
     */
    default boolean canPopupShortcut() {
        return false;
    }

    /**
     * 是否需要为icon显示popup
     *
     * @return true, need to show popup;
     */
    default boolean isNeedShowForIcon() {
        return false;
    }

    /**
     * @return is a recent app in dock
     */
    default boolean isRecentAppInDock() {
        return false;
    }
}
