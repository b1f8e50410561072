package com.huawei.android.launcher.folder;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * set some information to view
 */
public interface FolderAnimationListener {
    /**
     * when animation start need do something
     * @param direction open/close
     */
    void onFolderAnimationStart(boolean direction);

    /**
     * when animation end need do something
     * @param direction open/close
     */
    void onFolderAnimationEnd(boolean direction);

    /**
     * set workspace scale
     * @param scale used to execute scale
     */
    void setWorkspaceScale(float scale);

    /**
     * set view's rect, include location and part area
     *
     * @param progress depth animation progress
     * @param rect open folder rect
     */
    void setViewRect(float progress, Rect rect);

    /**
     * set blur effect
     * @param blur need set drawable
     * @param breathe need set breathe scale
     */
    void setBlurEffect(Drawable blur, boolean breathe);

    /**
     * set blur alpha
     * @param blurAlpha depth animation progress
     */
    void setBlurAlpha(float blurAlpha);

    /**
     * set folder alpha in softLight
     * @param folderAlpha folder alpha
     */
    void setFolderAlpha(float folderAlpha);
}
