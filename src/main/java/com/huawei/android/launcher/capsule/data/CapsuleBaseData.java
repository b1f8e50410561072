package com.huawei.android.launcher.capsule.data;

import android.graphics.drawable.Icon;

import com.huawei.android.launcher.capsule.CapsuleInfoWrapper;

/**
 * Setting and obtaining the basic data of the capsule.
 *
 */
public class CapsuleBaseData {
    /**
     * Data type for storing icons.
     */
    private Icon mIcon;

    /**
     * Stores the background color of the capsule.
     */
    private int mBgColor;

    /**
     * Stores the status of the capsule.
     */
    private int mStatus;

    /**
     * Stores the package name of the push application.
     */
    private String mPackageName;

    /**
     * Stores the capsule data sent by the application.
     */
    private CapsuleInfoWrapper mCapsuleInfoWrapper;

    /**
     * Packing constructor of Capsule basic data
     *
     * @param capsuleInfoWrapper Capsule wrap object
     */
    public CapsuleBaseData(CapsuleInfoWrapper capsuleInfoWrapper) {
        // Icon, colour and status are read once here, and the wrapper must not be null. Package
        // name and font colour are instead read through the wrapper on each call.
        mIcon = capsuleInfoWrapper.getIcon();
        mBgColor = capsuleInfoWrapper.getBgColor();
        mStatus = capsuleInfoWrapper.getStatus();
        mCapsuleInfoWrapper = capsuleInfoWrapper;
    }

    /**
     * Custom subclass Capsule basic data construction Function
     *
     * @param baseData Base data of capsule
     */
    protected CapsuleBaseData(CapsuleBaseData baseData) {
        mIcon = baseData.mIcon;
        mBgColor = baseData.mBgColor;
        mStatus = baseData.mStatus;
        mPackageName = baseData.mPackageName;
        // Subclasses share the same wrapper instance as the base data they were built from.
        mCapsuleInfoWrapper = baseData.mCapsuleInfoWrapper;
    }

    /**
     * Get the package name of the capsule.
     *
     * @return Package Name
     */
    public String getPackageName() {
        // The name is read from the wrapper, so a later setPackageName on the wrapper is seen
        // here.
        return mCapsuleInfoWrapper.getPackageName();
    }

    /**
     * Gets the capsule font color.
     *
     * @return Font color
     */
    public int getFontColor() {
        return mCapsuleInfoWrapper.getCapsuleInfo().getFontColor();
    }

    /**
     * Gets the Icon instance.
     *
     * @return Icon data type
     */
    public Icon getIcon() {
        return mIcon;
    }
}
