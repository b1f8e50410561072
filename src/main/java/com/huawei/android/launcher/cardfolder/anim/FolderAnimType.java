package com.huawei.android.launcher.cardfolder.anim;

import android.animation.TimeInterpolator;

import com.huawei.android.launcher.animutils.Curves;

/**
 * Timing of a folder's open or close animation: how long the icons travel, and when and how the
 * folder icon's background fades.
 */
public enum FolderAnimType {
    /**
     * A folder opening: the icon background fades out at once while the icons move out.
     */
    OPEN(400L, 0L, 200L),
    /**
     * A folder closing: the icon background fades back in as the icons arrive.
     */
    CLOSE(400L, 250L, 150L);

    private final long mIconTranslation;
    private final long mBgAlphaAnimDelayTime;
    private final long mBgAlphaAnimTime;

    FolderAnimType(long iconTranslation, long bgAlphaAnimDelayTime, long bgAlphaAnimTime) {
        mIconTranslation = iconTranslation;
        mBgAlphaAnimDelayTime = bgAlphaAnimDelayTime;
        mBgAlphaAnimTime = bgAlphaAnimTime;
    }

    public long getIconTranslation() {
        return mIconTranslation;
    }

    public long getBgAlphaAnimDelayTime() {
        return mBgAlphaAnimDelayTime;
    }

    public long getBgAlphaAnimTime() {
        return mBgAlphaAnimTime;
    }

    public TimeInterpolator getBgAlphaInterpolator(boolean isOpen) {
        return isOpen ? Curves.FRICTION_CURVES : Curves.SHARP;
    }
}
