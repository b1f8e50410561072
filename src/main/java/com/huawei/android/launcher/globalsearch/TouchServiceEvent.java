/*
 * Parcelable touch point made of x, y and an event type, written in that order by writeToParcel
 * and read back in the same order by the parcel constructor and CREATOR.
 */
package com.huawei.android.launcher.globalsearch;

import android.os.Parcel;
import android.os.Parcelable;

public class TouchServiceEvent implements Parcelable {
    private float mPointX;

    private float mPointY;

    private int mEventType;

    public TouchServiceEvent(float ptX, float ptY, int evType) {
        mPointX = ptX;
        mPointY = ptY;
        mEventType = evType;
    }

    /**
     * Field order must stay in step with writeToParcel, because the values are read by position.
     */
    protected TouchServiceEvent(Parcel in) {
        mPointX = in.readFloat();
        mPointY = in.readFloat();
        mEventType = in.readInt();
    }

    public static final Creator<TouchServiceEvent> CREATOR = new Creator<TouchServiceEvent>() {
        @Override
        public TouchServiceEvent createFromParcel(Parcel in) {
            return new TouchServiceEvent(in);
        }

        @Override
        public TouchServiceEvent[] newArray(int size) {
            return new TouchServiceEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(mPointX);
        parcel.writeFloat(mPointY);
        parcel.writeInt(mEventType);
    }
}
