/*
 * Tracks two pieces of passing UI state: which single view the mouse hovers over and whether a
 * dock item is being dragged. It registers itself as a lifecycle observer when constructed. Every
 * lifecycle callback clears both flags, so hover and drag state never carry across start, resume,
 * pause, stop or destroy.
 */
package com.huawei.android.launcher.productive.config.configs;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.lifecycle.PcLauncherCustomizationSet;
import com.huawei.android.launcher.productive.lifecycle.PcLifecycle;
import com.huawei.android.launcher.utils.Logger;

public class PcHomeLauncherState implements PcLifecycle {
    private boolean mIsIconHovering = false;
    private boolean mIsDockDragging = false;
    /**
     * Only one view is tracked, so a new hover replaces the previous view instead of adding to it.
     */
    private View mView = null;

    public PcHomeLauncherState(PcHomeLauncher launcher) {
        PcLauncherCustomizationSet.getInstance()
                .addLifecycleObserver(this);
        closePcHomeLauncherState("PcHomeLauncherState");
    }

    @Override
    public void onPreStart(Context context) {
        closePcHomeLauncherState("onPreStart");
    }

    @Override
    public void onPostResume(Context context) {
        closePcHomeLauncherState("onPostResume");
    }

    @Override
    public void onPrePause(Context context) {
        closePcHomeLauncherState("onPrePause");
    }

    @Override
    public void onPreStop(Context context) {
        closePcHomeLauncherState("onPreStop");
    }

    @Override
    public void onDestroy(Context context) {
        closePcHomeLauncherState("onDestroy");
    }

    /**
     * 判断某个桌面元素在当前是否hovering
     * 刷新相关UI之前，需要根据此方法来决定刷新哪些对象
     * @param view 当前桌面元素
     * @return 此桌面元素是否正在hovering
     */
    public boolean isIconHovering(View view) {
        // The views are compared by identity, so a different instance reports false, and null
        // never counts as hovering.
        return mIsIconHovering && (view != null) && (view == mView);
    }

    /**
     * 设置桌面元素的hovering状态。
     * 对于上报鼠标进入和离开事件，在桌面元素处理事件时需调用，并将相关对象实例和状态值传入
     * @param view 当前的桌面元素（必须是发生hovering的对象）
     * @param isIconHovering hovering标识（true：鼠标进入；false：鼠标离开）
     */
    public void setIconHovering(View view, boolean isIconHovering) {
        Logger.info("PcHomeLauncherState ", "setIconHovering old:" + mIsIconHovering + " new:"
                + isIconHovering + " oView:" + mView + " nView:" + view);
        // A call with false still stores the passed view. After it, isIconHovering returns false
        // for every view until a call with true arrives.
        mIsIconHovering = isIconHovering;
        mView = view;
    }

    /**
     * 获取Dock栏元素正在拖动标识
     * @return 是否Dock栏元素正在拖动
     */
    public boolean isDockDragging() {
        return mIsDockDragging;
    }

    /**
     * 设置Dock栏元素正在拖动的标识
     * @param isDocDragging 拖动标识（true：正在拖动；false：没有拖动）
     */
    public void setDockDragging(boolean isDocDragging) {
        Logger.info("PcHomeLauncherState ",
                "setDockDragging:" + isDocDragging);
        mIsDockDragging = isDocDragging;
    }

    private void closePcHomeLauncherState(String tag) {
        Logger.info("PcHomeLauncherState ",
                "closePcHomeLauncherState reset false:" + tag);
        setDockDragging(false);
        // The stored view is kept and only the flag is cleared, which is enough to make
        // isIconHovering false for all views.
        setIconHovering(mView, false);
    }
}
