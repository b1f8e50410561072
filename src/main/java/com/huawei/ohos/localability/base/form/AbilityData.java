/*
 * Holds a resolved ability's info, its bundle and class names and a type, and flattens them into a
 * Parcel in this order: a 1 marker, the nested AbilityInfo, another 1 marker, the two names, then
 * the type code. No Parcel constructor or CREATOR is declared, so this type is only written, never
 * read back.
 */
package com.huawei.ohos.localability.base.form;

import android.os.Parcel;
import android.os.Parcelable;

class AbilityData implements Parcelable {
    public enum AbilityType {
        /**
         * unknown
         */
        UNKNOWN,

        /**
         * page ability
         */
        PAGE,

        /**
         * service ability
         */
        SERVICE,

        /**
         * data ability
         */
        DATA,

        /**
         * web
         */
        WEB;

        /**
         * 复制枚举
         *
         * @return AbilityType
         */
        public static AbilityType[] copyValues() {
            return values().clone();
        }
    }

    /**
     * ability info
     */
    AbilityInfo info;

    /**
     * bundle name
     */
    String bundleName = "";

    /**
     * class name
     */
    String className = "";

    /**
     * ability type
     */
    AbilityType type = AbilityType.UNKNOWN;

    public AbilityData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The 1 written here and again before the names marks a present value; info must be
        // non-null, since its writeToParcel is called directly.
        dest.writeInt(1);
        info.writeToParcel(dest, flags);
        dest.writeInt(1);
        dest.writeString(bundleName);
        dest.writeString(className);

        // UNKNOWN is written as -1 rather than its ordinal 0; any other type is matched against
        // the enum values and written as its ordinal, so SERVICE becomes 2 and WEB becomes 4.
        if (type == AbilityType.UNKNOWN) {
            dest.writeInt(-1);
        } else {
            int i = 0;
            int length = AbilityType.copyValues().length;
            for (; i < length; i++) {
                if (type == AbilityType.copyValues()[i]) {
                    dest.writeInt(AbilityType.copyValues()[i].ordinal());
                }
            }
        }
    }
}
