package com.huawei.android.launcher.productive;

/**
 * The usable size of the PC home screen: the size, density and multi-window state of the last
 * update, the size before it, and the dialog that shows the desktop. PcHomeLauncher updates it
 * when its window changes.
 */
public final class HomeScreenManager {
    private static final HomeScreenManager INSTANCE = new HomeScreenManager();

    private int mUsableWidth;
    private int mUsableHeight;
    private int mUsableDensity;
    private int mPreviousUsableWidth;
    private int mPreviousUsableHeight;
    private boolean mIsInMultiWindowMode;
    private PcHomeDialog mPcHomeDialog;

    private HomeScreenManager() {
    }

    public static HomeScreenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the new usable size; the one it replaces becomes the previous size.
     */
    public synchronized void updateUsableSize(int width, int height, int density, boolean isInMultiWindowMode) {
        mPreviousUsableWidth = mUsableWidth;
        mPreviousUsableHeight = mUsableHeight;
        mUsableWidth = width;
        mUsableHeight = height;
        mUsableDensity = density;
        mIsInMultiWindowMode = isInMultiWindowMode;
    }

    public synchronized int getUsableWidth() {
        return mUsableWidth;
    }

    public synchronized int getUsableHeight() {
        return mUsableHeight;
    }

    public synchronized int getUsableDensity() {
        return mUsableDensity;
    }

    public synchronized int getPreviousUsableWidth() {
        return mPreviousUsableWidth;
    }

    public synchronized int getPreviousUsableHeight() {
        return mPreviousUsableHeight;
    }

    public synchronized boolean isInMultiWindowMode() {
        return mIsInMultiWindowMode;
    }

    public synchronized boolean isPortrait() {
        return mUsableHeight > mUsableWidth;
    }

    public PcHomeDialog getPcHomeDialog() {
        return mPcHomeDialog;
    }

    public void setPcHomeDialog(PcHomeDialog dialog) {
        mPcHomeDialog = dialog;
    }
}
