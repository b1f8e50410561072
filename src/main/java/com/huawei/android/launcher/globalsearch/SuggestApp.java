/*
 * Parcelable suggestion made of an icon byte array, a title and a serialized intent string. The
 * parcel layout is an int length (-1 when there is no icon), the byte array when present, then
 * title and intent. Reading keeps the icon only when its length is between 1 and 160000.
 */
package com.huawei.android.launcher.globalsearch;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.launcher.utils.Logger;

/**
 * SuggestApp object
 *
 */
public class SuggestApp implements Parcelable {
    private String mTitle;
    private String mIntent;
    private byte[] mBitmapBinary;

    /**
     * Upper bound for the icon byte length accepted when reading from a parcel.
     */
    private static final int MAX_BITMAP_BYTE_LENGTH = 160000;

    /**
     * Reads in the order writeToParcel writes: length, optional array, title, intent.
     */
    private SuggestApp(Parcel in) {
        final int bmpLength = in.readInt();
        // Example: length 5000 allocates 5000 bytes and reads them; the array is then sized to
        // match the parcel's own stored length.
        if (bmpLength <= MAX_BITMAP_BYTE_LENGTH && bmpLength > 0) {
            mBitmapBinary = new byte[bmpLength];
            in.readByteArray(mBitmapBinary);
        } else if (bmpLength >= 0) {
            in.createByteArray();
        }
        mTitle = in.readString();
        mIntent = in.readString();
    }

    /**
     * SuggestApp parameterized construction
     *
     * @param bitmap suggest app icon
     * @param title suggest app title
     * @param intent suggest app intent, the value is a serialized intent object.
     */
    public SuggestApp(byte[] bitmap, String title, String intent) {
        mTitle = title;
        mIntent = intent;
        mBitmapBinary = bitmap;
    }

    public static final Creator<SuggestApp> CREATOR = new Creator<SuggestApp>() {
        @Override
        public SuggestApp createFromParcel(Parcel parcel) {
            // A null parcel gives an empty-icon, empty-title suggestion with a null intent instead
            // of throwing.
            if (parcel == null) {
                Logger.warn("SuggestApp ", "createFromParcel. Parcel is null.");
                return new SuggestApp(new byte[0], "", null);
            }
            return new SuggestApp(parcel);
        }

        @Override
        public SuggestApp[] newArray(int size) {
            return new SuggestApp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            return;
        }
        // A null icon is written as -1 with no array.
        if (mBitmapBinary != null) {
            out.writeInt(mBitmapBinary.length);
            out.writeByteArray(mBitmapBinary);
        } else {
            out.writeInt(-1);
        }

        out.writeString(mTitle);
        out.writeString(mIntent);
    }

    @Override
    public String toString() {
        // The icon bytes are left out of the text.
        return "SuggestApp{mTitle='" + mTitle + "', mIntent='" + mIntent + '}';
    }
}
