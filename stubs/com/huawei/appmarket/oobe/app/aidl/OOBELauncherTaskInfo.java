/*
 * Stand-in for the app market's OOBE task record (com.huawei.appmarket.oobe.app.aidl.OOBELauncherTaskInfo):
 * an app that the setup wizard queued for download, with its package, name and icon URL, as the
 * app market's OOBE service sends it (a Parcelable; fields in declaration order).
 */
package com.huawei.appmarket.oobe.app.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class OOBELauncherTaskInfo implements Parcelable {
    public static final Creator<OOBELauncherTaskInfo> CREATOR = new Creator<OOBELauncherTaskInfo>() {
        @Override
        public OOBELauncherTaskInfo createFromParcel(Parcel in) {
            return new OOBELauncherTaskInfo(in);
        }

        @Override
        public OOBELauncherTaskInfo[] newArray(int size) {
            return new OOBELauncherTaskInfo[size];
        }
    };

    private final String mPackageName;
    private final String mName;
    private final String mIcon;

    protected OOBELauncherTaskInfo(Parcel in) {
        mPackageName = in.readString();
        mName = in.readString();
        mIcon = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeString(mName);
        dest.writeString(mIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getName() {
        return mName;
    }

    /**
     * The URL of the app's icon.
     */
    public String getIcon() {
        return mIcon;
    }
}
