/*
 * Stand-in for the HarmonyOS compatibility runtime's task payload (ohos.ohos.ohos.ohos.ohos,
 * outside code): the data a task carries across processes, kept as the bytes the runtime wrote.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskPayload implements Parcelable {
    public static final Parcelable.Creator<TaskPayload> CREATOR = new Parcelable.Creator<TaskPayload>() {
        @Override
        public TaskPayload createFromParcel(Parcel source) {
            return new TaskPayload(source);
        }

        @Override
        public TaskPayload[] newArray(int size) {
            return new TaskPayload[size];
        }
    };

    public byte[] data;

    protected TaskPayload(Parcel source) {
        data = source.createByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }
}
