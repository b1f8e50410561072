/*
 * Extends the cloud configuration type with a version, an index and an element string. These three
 * fields are folded into equality, hashing and the string form, on top of the parent's own. Values
 * arrive through setters after the parent is built from the three constructor strings.
 */
package com.huawei.android.launcher.superlauncher.entity;

import com.huawei.android.launcher.communication.entry.CloudSuperLauncherType;

import java.util.Objects;

/**
 * Orientation adjustment entry of the cloud super launcher configuration.
 *
 */
public class OrientationAdjustment extends CloudSuperLauncherType {
    private long mVersion;
    private int mIndex;
    private String mElement;

    /**
     * The three strings go straight to the parent constructor. Version, index and element stay 0,
     * 0 and null until their setters run.
     */
    public OrientationAdjustment(String countyCode, String countryCodeUrl, String compatUrl) {
        super(countyCode, countryCodeUrl, compatUrl);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Parent fields are compared first, so two adjustments with equal version, index and
        // element are still unequal when their inherited configuration differs.
        if (!super.equals(obj)) {
            return false;
        }
        // Even when super.equals accepted obj, an object that is not an OrientationAdjustment is
        // rejected here before the cast.
        if (!(obj instanceof OrientationAdjustment)) {
            return false;
        }
        OrientationAdjustment tmp = (OrientationAdjustment) obj;
        // Objects.equals lets two null elements count as equal.
        return mVersion == tmp.mVersion && mIndex == tmp.mIndex && Objects.equals(mElement, tmp.mElement);
    }

    @Override
    public int hashCode() {
        // Mixes in super.hashCode, because equals also requires parent equality and equal objects
        // must hash alike.
        return Objects.hash(super.hashCode(), mVersion, mIndex, mElement);
    }

    @Override
    public String toString() {
        // Of the inherited state, only getPackageName() is printed.
        return "OrientationAdjustment{"
                + "mPackageName='" + getPackageName() + '\''
                + ", mVersion=" + mVersion
                + ", mIndex=" + mIndex
                + ", mElement='" + mElement + '\''
                + '}';
    }

    /**
     * Get the element.
     *
     * @return Return mElement.
     */
    public String getElement() {
        return mElement;
    }

    /**
     * Get the index.
     *
     * @return Return mIndex.
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * get the version.
     *
     * @return {@link #mVersion}
     */
    public long getVersion() {
        return mVersion;
    }

    public void setElement(String element) {
        this.mElement = element;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public void setVersion(long version) {
        this.mVersion = version;
    }
}
