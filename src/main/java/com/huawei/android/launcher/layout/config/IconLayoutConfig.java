package com.huawei.android.launcher.layout.config;

import java.util.Objects;

/**
 * Holds icon spacing values. equals and hashCode both cover all three floats, so a field added
 * here must go into both.
 */
public class IconLayoutConfig {
    /**
     * Horizontal padding between two icons.
     */
    protected float mHorizontalPadding;

    /**
     * Minimum distance between title(single line) and icon.
     */
    protected float mTitle2IconPaddingMin;

    /**
     * Distance between title(single line) and icon.
     */
    protected float mTitle2IconPaddingNormal;

    /**
     * overrides the Object.equals method.
     *
     * @param obj the reference object with which to compare.
     * @return {@code true} if this object is the same as the obj
     * argument; {@code false} otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact class check keeps a subclass instance from equaling a base instance, so equals
        // stays symmetric. instanceof also rejects null.
        if (!(obj instanceof IconLayoutConfig) || getClass() != obj.getClass()) {
            return false;
        }
        IconLayoutConfig otherData = (IconLayoutConfig) obj;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // the boxed hashing in hashCode.
        return Float.compare(otherData.mHorizontalPadding, mHorizontalPadding) == 0
                && Float.compare(otherData.mTitle2IconPaddingNormal, mTitle2IconPaddingNormal) == 0
                && Float.compare(otherData.mTitle2IconPaddingMin, mTitle2IconPaddingMin) == 0;
    }

    /**
     * overrides the Object.hashCode method.
     *
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mHorizontalPadding, mTitle2IconPaddingNormal, mTitle2IconPaddingMin);
    }

    public float getTitle2IconPaddingMin() {
        return mTitle2IconPaddingMin;
    }

    public float getTitle2IconPaddingNormal() {
        return mTitle2IconPaddingNormal;
    }

    public void setHorizontalPadding(float horizontalPadding) {
        mHorizontalPadding = horizontalPadding;
    }

    public void setTitle2IconPaddingMin(float title2IconPaddingMin) {
        mTitle2IconPaddingMin = title2IconPaddingMin;
    }

    public void setTitle2IconPaddingNormal(float title2IconPaddingNormal) {
        mTitle2IconPaddingNormal = title2IconPaddingNormal;
    }
}
