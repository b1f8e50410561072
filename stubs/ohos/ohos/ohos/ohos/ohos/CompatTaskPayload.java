/*
 * Stand-in for the HarmonyOS compatibility runtime's task payload on plain Android
 * (ohos.ohos.ohos.ohos.ohos, outside code): read when the native runtime is absent
 * (RuntimeSupport); it carries the payload's bytes as TaskPayload does.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.os.Parcel;
import android.os.Parcelable;

public class CompatTaskPayload extends TaskPayload {
    public static final Parcelable.Creator<CompatTaskPayload> CREATOR = new Parcelable.Creator<CompatTaskPayload>() {
        @Override
        public CompatTaskPayload createFromParcel(Parcel source) {
            return new CompatTaskPayload(source);
        }

        @Override
        public CompatTaskPayload[] newArray(int size) {
            return new CompatTaskPayload[size];
        }
    };

    protected CompatTaskPayload(Parcel source) {
        super(source);
    }
}
