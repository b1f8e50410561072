package com.huawei.android.launcher.common.manager.gesture;

import com.huawei.android.launcher.quickstep.MultiStateCallback;

public class GestureState {
    /**
     * Launcher 手势上滑结束的目的地
     *
     */
    public enum GestureEndTarget {
        /**
         * Arguments are isLauncher, container type, and whether recents stays attached to the app
         * window. NEW_TASK and LAST_TASK share container type 13 and differ only in that flag.
         * Then the swipe handler's state once the gesture ends there, and the report event id.
         */
        HOME(false, 1, false, MultiStateCallback.STATE_SCALED_CONTROLLER_HOME
                | MultiStateCallback.STATE_CAPTURE_SCREENSHOT, 855),
        RECENTS(true, 12, true, MultiStateCallback.STATE_SCALED_CONTROLLER_HOME
                | MultiStateCallback.STATE_CAPTURE_SCREENSHOT | MultiStateCallback.STATE_SCREENSHOT_VIEW_SHOWN, 856),
        NEW_TASK(false, 13, true, MultiStateCallback.STATE_START_NEW_TASK, 857),
        LAST_TASK(false, 13, false, MultiStateCallback.STATE_RESUME_LAST_TASK, 859);

        private final int mContainerType;
        private final boolean mIsLauncher;
        private final boolean mIsRecentsAttachedToAppWindow;
        private final int mEndState;
        private final int mTypeGestureToReport;

        GestureEndTarget(boolean isLauncher, int containerType, boolean isRecentsAttachedToApp, int endState,
                int typeGestureToReport) {
            mIsLauncher = isLauncher;
            mContainerType = containerType;
            mIsRecentsAttachedToAppWindow = isRecentsAttachedToApp;
            mEndState = endState;
            mTypeGestureToReport = typeGestureToReport;
        }

        public int getEndState() {
            return mEndState;
        }

        public int getTypeGestureToReport() {
            return mTypeGestureToReport;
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
