/*
 * Stand-in for the app market's classification record com.huawei.appmarket.service.appclassification.
 * AppInfo (not served by any registry): an app and the market's second-level category of it, as the
 * market's provider returns them in a parcel (package name, then category).
 */
package com.huawei.appmarket.service.appclassification;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in.readString(), in.readInt());
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    private final String mPackageName;

    private int mSecondType;

    public AppInfo(String packageName, int secondType) {
        mPackageName = packageName;
        mSecondType = secondType;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getSecondTypeInt() {
        return mSecondType;
    }

    public void setSecondType(int secondType) {
        mSecondType = secondType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeInt(mSecondType);
    }

    @Override
    public String toString() {
        return "AppInfo{" + mPackageName + ", type " + mSecondType + "}";
    }
}
