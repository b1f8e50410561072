package com.huawei.android.launcher.layout;

import java.util.Objects;

/**
 * Launcher display info.
 */
public class LauncherDisplayInfo {
    /**
     * the screen width
     */
    protected int mScreenWidth;

    /**
     * the screen height
     */
    protected int mScreenHeight;

    /**
     * get screen width
     *
     * @return screen width
     */
    public int getScreenWidth() {
        return mScreenWidth;
    }

    /**
     * set screen width
     *
     * @param screenWidth width
     */
    public void setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
    }

    /**
     * get screen height
     *
     * @return screen height
     */
    public int getScreenHeight() {
        return mScreenHeight;
    }

    /**
     * get screen diagonal distance
     *
     * @return screen diagonal distance
     */
    public double getScreenDiagonalDistance() {
        // Both squares are int products taken before widening; 1080 by 2340 gives about 2577.2.
        return Math.sqrt(mScreenWidth * mScreenWidth
            + mScreenHeight * mScreenHeight);
    }

    /**
     * set screen height
     *
     * @param screenHeight height
     */
    public void setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
    }

    /**
     * get screen small side length
     *
     * @return screen small side length
     */
    public int getSmallSideLength() {
        // With equal sides either value is the same.
        return mScreenWidth >= mScreenHeight ? mScreenHeight : mScreenWidth;
    }

    /**
     * get screen large side length
     *
     * @return screen large side length
     */
    public int getLargeSideLength() {
        return mScreenWidth <= mScreenHeight ? mScreenHeight : mScreenWidth;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check means a subclass instance never equals a LauncherDisplayInfo.
        if (obj == null || LauncherDisplayInfo.class != obj.getClass()) {
            return false;
        }

        final LauncherDisplayInfo otherInfo = (LauncherDisplayInfo) obj;
        return !(mScreenWidth != otherInfo.mScreenWidth
            || mScreenHeight != otherInfo.mScreenHeight);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal objects share a hash.
        return Objects.hash(mScreenWidth, mScreenHeight);
    }
}
