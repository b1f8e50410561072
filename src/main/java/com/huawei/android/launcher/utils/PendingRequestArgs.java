package com.huawei.android.launcher.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;

/**
 * Pending Request Args
 *
 */
public class PendingRequestArgs extends ItemInfo implements Parcelable {
    /**
     * For widget requests (type 2) this holds the appWidgetId.
     */
    private final int mArguments;
    /**
     * 1 marks an intent request and 2 a widget request.
     */
    private final int mObjectType;
    private final Parcelable mObject;

    /**
     * Parcelable creator
     *
     */
    public static final Parcelable.Creator<PendingRequestArgs> CREATOR = new Creator<PendingRequestArgs>() {
        @Override
        public PendingRequestArgs createFromParcel(Parcel source) {
            return new PendingRequestArgs(source);
        }

        @Override
        public PendingRequestArgs[] newArray(int size) {
            return new PendingRequestArgs[size];
        }
    };

    /**
     * Pending Request Args structure
     *
     * @param args args
     * @param type type
     * @param obj obj
     */
    private PendingRequestArgs(int args, int type, Parcelable obj) {
        super();
        mArguments = args;
        mObjectType = type;
        mObject = obj;
    }

    /**
     * Pending Request Args structure
     *
     * @param parcel parcel
     */
    public PendingRequestArgs(Parcel parcel) {
        // The read order must match writeToParcel exactly: values, user, arguments, type, object.
        // Any change to one side must be made to the other.
        super();
        readFromValues(ContentValues.CREATOR.createFromParcel(parcel));
        Object userInfo = parcel.readValue(getClass().getClassLoader());
        // Any other value, including null, leaves the user set by ItemInfo in place.
        if (userInfo instanceof UserHandleCompat) {
            mUser = (UserHandleCompat) userInfo;
        }
        mArguments = parcel.readInt();
        mObjectType = parcel.readInt();
        mObject = parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ContentValues contentValues = new ContentValues();
        writeToValues(contentValues);
        contentValues.writeToParcel(dest, flags);
        dest.writeValue(mUser);
        dest.writeInt(mArguments);
        dest.writeInt(mObjectType);
        dest.writeParcelable(mObject, flags);
    }

    /**
     * Get intent.
     *
     * @return null if mObject is not the instance of {@link Intent}, else return mObject
     */
    public Intent getPendingIntent() {
        // Both checks are needed: the type says intent, and the object must really be an Intent.
        return (mObjectType == 1 && mObject instanceof Intent) ? (Intent) mObject : null;
    }

    /**
     * Get the widget id of a widget request
     *
     * @return the appWidgetId, or 0 if this is not a widget request
     */
    public int getWidgetId() {
        // Returns 0 for any non-widget request, including intent requests.
        return mObjectType == 2 ? mArguments : 0;
    }

    /**
     * For widget info
     *
     * @param appWidgetId appWidgetId
     * @param itemInfo itemInfo
     * @return its pending request information
     */
    public static PendingRequestArgs forWidgetInfo(int appWidgetId, ItemInfo itemInfo) {
        PendingRequestArgs args = new PendingRequestArgs(appWidgetId, 2,
                null);
        // Copies the item's fields after construction; the three request fields are final and
        // unaffected.
        args.copyFrom(itemInfo);
        return args;
    }

    /**
     * Creates a pending request args from an intent
     *
     * @param args intent args
     * @param intent intent
     * @param info information
     *
     * @return its pending request information
     */
    public static PendingRequestArgs forIntent(int args, Intent intent, ItemInfo info) {
        PendingRequestArgs args1 = new PendingRequestArgs(args, 1, intent);
        args1.copyFrom(info);
        return args1;
    }
}
