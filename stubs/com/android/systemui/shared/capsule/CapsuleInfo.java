/*
 * Stand-in for the system UI's capsule record (com.android.systemui.shared.capsule.CapsuleInfo): the
 * state of an ongoing-activity capsule (timer, progress or text) that the system UI sends to the
 * launcher as a Parcelable. Fields travel in the order they are declared.
 */
package com.android.systemui.shared.capsule;

import android.graphics.drawable.Icon;
import android.os.Parcel;
import android.os.Parcelable;

public class CapsuleInfo implements Parcelable {
    public static final Creator<CapsuleInfo> CREATOR = new Creator<CapsuleInfo>() {
        @Override
        public CapsuleInfo createFromParcel(Parcel in) {
            return new CapsuleInfo(in);
        }

        @Override
        public CapsuleInfo[] newArray(int size) {
            return new CapsuleInfo[size];
        }
    };

    private final int mStatus;
    private final Icon mIcon;
    private final int mBgColor;
    private final int mFontColor;
    private final int mCapsuleType;
    private final String mCapsuleTitle;
    private final String mCapsuleContent;
    private final int mProgress;
    private final int mMax;
    private final boolean mIsIndeterminate;
    private final boolean mIsCountDown;
    private final boolean mIsPause;
    private final long mBase;
    private final long mCurrentShowTime;

    protected CapsuleInfo(Parcel in) {
        mStatus = in.readInt();
        mIcon = in.readTypedObject(Icon.CREATOR);
        mBgColor = in.readInt();
        mFontColor = in.readInt();
        mCapsuleType = in.readInt();
        mCapsuleTitle = in.readString();
        mCapsuleContent = in.readString();
        mProgress = in.readInt();
        mMax = in.readInt();
        mIsIndeterminate = in.readBoolean();
        mIsCountDown = in.readBoolean();
        mIsPause = in.readBoolean();
        mBase = in.readLong();
        mCurrentShowTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStatus);
        dest.writeTypedObject(mIcon, flags);
        dest.writeInt(mBgColor);
        dest.writeInt(mFontColor);
        dest.writeInt(mCapsuleType);
        dest.writeString(mCapsuleTitle);
        dest.writeString(mCapsuleContent);
        dest.writeInt(mProgress);
        dest.writeInt(mMax);
        dest.writeBoolean(mIsIndeterminate);
        dest.writeBoolean(mIsCountDown);
        dest.writeBoolean(mIsPause);
        dest.writeLong(mBase);
        dest.writeLong(mCurrentShowTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStatus() {
        return mStatus;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public int getCapsuleType() {
        return mCapsuleType;
    }

    public String getCapsuleTitle() {
        return mCapsuleTitle;
    }

    public String getCapsuleContent() {
        return mCapsuleContent;
    }

    public int getProgress() {
        return mProgress;
    }

    public int getMax() {
        return mMax;
    }

    public boolean isIndeterminate() {
        return mIsIndeterminate;
    }

    public boolean isCountDown() {
        return mIsCountDown;
    }

    public boolean isPause() {
        return mIsPause;
    }

    public long getBase() {
        return mBase;
    }

    public long getCurrentShowTime() {
        return mCurrentShowTime;
    }
}
