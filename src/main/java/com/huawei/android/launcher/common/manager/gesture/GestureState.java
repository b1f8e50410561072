package com.huawei.android.launcher.common.manager.gesture;

public class GestureState {
    /**
     * Launcher 手势上滑结束的目的地
     *
     */
    public enum GestureEndTarget {
        /**
         * Arguments are isLauncher, container type, and whether recents stays attached to the app
         * window. NEW_TASK and LAST_TASK share container type 13 and differ only in that flag.
         */
        HOME(false, 1, false),
        RECENTS(true, 12, true),
        NEW_TASK(false, 13, true),
        LAST_TASK(false, 13, false);

        private final int mContainerType;
        private final boolean mIsLauncher;
        private final boolean mIsRecentsAttachedToAppWindow;

        GestureEndTarget(boolean isLauncher, int containerType, boolean isRecentsAttachedToApp) {
            mIsLauncher = isLauncher;
            mContainerType = containerType;
            mIsRecentsAttachedToAppWindow = isRecentsAttachedToApp;
        }

        public boolean isLauncher() {
            return mIsLauncher;
        }

        public boolean isRecentsAttachedToAppWindow() {
            return mIsRecentsAttachedToAppWindow;
        }

        public int getContainerType() {
            return mContainerType;
        }
    }
}
