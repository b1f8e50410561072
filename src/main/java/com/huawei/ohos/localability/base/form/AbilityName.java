/*
 * Holds a bundle, package and class name as a value object that can be written to and read from a
 * Parcel. Equality and hashing cover all three names, but only the package and class have getters.
 * FormIntent nests this layout inside its own parcel format and uses the package and class to
 * build a ComponentName.
 */
package com.huawei.ohos.localability.base.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Identifies an ability component by bundle, package and class name.
 */
class AbilityName implements Parcelable {
    /**
     * Rebuilds an instance by reading three strings from the parcel's current position. A negative
     * array size yields null instead of throwing.
     */
    public static final Creator<AbilityName> CREATOR =
            new Creator<AbilityName>() {
                @Override
                public AbilityName createFromParcel(Parcel parcel) {
                    return new AbilityName(parcel);
                }

                @Override
                public AbilityName[] newArray(int size) {
                    if (size < 0) {
                        return null;
                    }
                    return new AbilityName[size];
                }
            };

    /**
     * The no-argument constructor leaves these as empty strings. The other constructors may store
     * null, which equals and hashCode tolerate because they go through Objects.
     */
    private String bundleName = "";
    private String className = "";
    private String packageName = "";

    public AbilityName() {
    }

    /**
     * constructor function
     *
     * @param parcel
     */

    public AbilityName(Parcel parcel) {
        // The read order (package, class, bundle) must match writeToParcel exactly; reading in
        // another order would silently swap the fields.
        this.packageName = parcel.readString();
        this.className = parcel.readString();
        this.bundleName = parcel.readString();
    }

    /**
     * constructor function
     *
     * @param bundleName
     * @param packageName
     * @param className
     */

    public AbilityName(String bundleName, String packageName, String className) {
        this.bundleName = bundleName;
        this.packageName = packageName;
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AbilityName)) {
            return false;
        }
        AbilityName abilityName = (AbilityName) object;

        return Objects.equals(bundleName, abilityName.bundleName)
                && Objects.equals(packageName, abilityName.packageName)
                && Objects.equals(className, abilityName.className);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bundleName, packageName, className);
    }

    /**
     * Writes in the order package, class, bundle. FormIntent's parcel constructor expects these
     * three strings right after its two component markers.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(className);
        dest.writeString(bundleName);
    }
}
