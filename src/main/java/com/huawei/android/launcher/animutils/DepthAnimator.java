package com.huawei.android.launcher.animutils;

import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Workspace;

/**
 * Pushes the current home-screen page back while a folder opens (value 0 to 1 shrinks it a little from the scale
 * of the pages' state, more under the global blur of the folder scene) and brings it forward again as the value falls.
 * The direction marks an opening (0) or a closing (1) run.
 */
public class DepthAnimator {
    private static final float DEPTH_SCALE = 0.05f;

    private static final float FOLDER_SCENE_DEPTH_SCALE = 0.1f;

    private ValueAnimator mAnimator;

    private int mDirection;

    private boolean mIsFolderScene;

    public void createAnimator(Launcher launcher) {
        final View page = launcher == null || launcher.getWorkspace() == null
                ? null : launcher.getWorkspace().getCurrentDropLayout();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.addUpdateListener(animation -> {
            if (page == null) {
                return;
            }
            float depth = mIsFolderScene ? FOLDER_SCENE_DEPTH_SCALE : DEPTH_SCALE;
            // from the scale of the pages' state: a drag out of the folder has put them into edit mode meanwhile
            Workspace workspace = launcher.getWorkspace();
            float base = workspace.getState() == GridPagedWorkspace.State.EDIT_MODE ? workspace.getFinalScaleFactor() : 1f;
            float scale = base * (1f - depth * (float) animation.getAnimatedValue());
            page.setScaleX(scale);
            page.setScaleY(scale);
        });
    }

    public ValueAnimator getAnimator() {
        return mAnimator;
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public void setIsFolderScene(boolean isFolderScene) {
        mIsFolderScene = isFolderScene;
    }
}
