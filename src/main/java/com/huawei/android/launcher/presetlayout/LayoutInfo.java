package com.huawei.android.launcher.presetlayout;

/**
 * class of layout info
 *
 */
public class LayoutInfo {
    /**
     * Immutable value object: every field is set once in the constructor and only read afterwards.
     */
    private final long mScreen;

    private final long mContainer;

    private final int mLauncherType;

    private final String mLayoutTag;

    /**
     * constructor of layoutinfo
     *
     * @param tag tag of default layout xml file
     * @param screen screen of id of corresponding item
     * @param container container of corresponding item
     * @param launcherType launcher type of corresponding item
     */
    public LayoutInfo(String tag, long screen, long container, int launcherType) {
        // The argument order (tag, screen, container, launcherType) differs from the order the
        // fields are assigned in, so check call sites when changing the signature.
        mLayoutTag = tag;
        mContainer = container;
        mLauncherType = launcherType;
        mScreen = screen;
    }

    /**
     * Get layout tag
     *
     * @return layout tag
     */
    public String getLayoutTag() {
        return mLayoutTag;
    }

    /**
     * get container id
     *
     * @return container id
     */
    public long getContainer() {
        return mContainer;
    }

    /**
     * get launcher type
     *
     * @return launcher type
     */
    public int getLauncherType() {
        return mLauncherType;
    }

    /**
     * get screen id
     *
     * @return screen id
     */
    public long getScreen() {
        return mScreen;
    }
}
