/*
 * Holds the values the ExitAnimatorBuilder add methods read: the focused child index, the
 * translation target and the start delay, which is passed to setStartDelay in milliseconds.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

public class ExitAnimatorConfig {

    private int mFocusPage;
    private int mMaxTransX;
    private int mTaskViewOutDelayTime;

    public ExitAnimatorConfig(int focusPage, int maxTransX, int taskViewOutDelayTime) {
        mFocusPage = focusPage;
        mMaxTransX = maxTransX;
        mTaskViewOutDelayTime = taskViewOutDelayTime;
    }

    public int getFocusPage() {
        return mFocusPage;
    }

    public int getMaxTransX() {
        return mMaxTransX;
    }

    public int getTaskViewOutDelayTime() {
        return mTaskViewOutDelayTime;
    }

}
