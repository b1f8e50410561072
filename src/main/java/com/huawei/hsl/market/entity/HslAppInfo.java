/*
 * Holds one app's package name, class name, label, path, desk position and icon bitmap, and
 * carries them across Android Parcels. writeToParcel and the Parcel constructor must use the same
 * field order, so a new field needs the same place in both.
 */
package com.huawei.hsl.market.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 存储和APP相关的信息
 */
public class HslAppInfo implements Parcelable {
    private String className;
    private int deskPos;
    private Bitmap icon;
    private String label;
    private String packageName;
    private String path;


    /**
     * Reads package name, icon, label, path, class name, then desk position, matching
     * writeToParcel.
     */
    protected HslAppInfo(Parcel in) {
        packageName = in.readString();
        icon = in.readParcelable(Bitmap.class.getClassLoader());
        label = in.readString();
        path = in.readString();
        className = in.readString();
        deskPos = in.readInt();
    }

    /**
     * Android calls this to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<HslAppInfo> CREATOR = new Creator<HslAppInfo>() {
        @Override
        public HslAppInfo createFromParcel(Parcel in) {
            return new HslAppInfo(in);
        }

        @Override
        public HslAppInfo[] newArray(int size) {
            return new HslAppInfo[size];
        }
    };

    /**
     * Fields left unset here stay null, with deskPos zero.
     */
    public HslAppInfo() {


    }

    public String getClassName() {
        return className;
    }

    public int getDeskPos() {
        return deskPos;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    // 序列化

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // A null parcel writes nothing.
        if (out == null) {
            return;
        }
        out.writeString(packageName);
        out.writeParcelable(icon, flags);
        out.writeString(label);
        out.writeString(path);
        out.writeString(className);
        out.writeInt(deskPos);

    }

}
