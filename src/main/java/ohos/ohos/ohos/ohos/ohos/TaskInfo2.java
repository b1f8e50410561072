/*
 * Parcelable record of a task: bundle and ability names, a type, and an optional payload. The
 * constructor reads fields in the same order writeToParcel writes them: a payload presence int and
 * the payload, a marker int, the two names, and then the type index.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskInfo2 implements Parcelable {
    public String bundleName = "";
    public String abilityName = "";
    public TaskType type = TaskType.UNKNOWN;

    public TaskPayload payload;

    public enum TaskType {
        UNKNOWN,
        PAGE,
        SERVICE,
        DATA,
        WEB
    }

    public TaskInfo2() {
    }

    /**
     * Which creator decodes the payload depends on RuntimeSupport.isPayloadSupported() at read
     * time; a zero presence int leaves payload null.
     */
    public TaskInfo2(Parcel source) {
        this.payload = source.readInt() != 0
                ? (TaskPayload) (RuntimeSupport.isPayloadSupported() ? TaskPayload.CREATOR : CompatTaskPayload.CREATOR).createFromParcel(source)
                : null;
        // With a zero marker the names stay empty and the type stays UNKNOWN; writeToParcel always
        // writes 1 here.
        if (source.readInt() != 0) {
            this.bundleName = source.readString();
            this.abilityName = source.readString();
            int typeIndex = source.readInt();
            // Any index outside the enum, including the -1 written for UNKNOWN, reads back as
            // UNKNOWN; an index of 2 reads as SERVICE.
            if (typeIndex <= -1 || typeIndex >= TaskType.values().length) {
                this.type = TaskType.UNKNOWN;
            } else {
                this.type = TaskType.values()[typeIndex];
            }
        }
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        if (this.payload == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            this.payload.writeToParcel(dest, flags);
        }

        dest.writeInt(1);
        dest.writeString(this.bundleName);
        dest.writeString(this.abilityName);
        TaskType taskType = this.type;
        if (taskType == TaskType.UNKNOWN) {
            // UNKNOWN is written as -1 rather than its ordinal 0, and the reader's range check
            // maps it back.
            dest.writeInt(-1);
            return;
        }
        // Enum constants are distinct, so exactly one ordinal is written by this loop.
        for (int i = 0; i < TaskType.values().length; i++) {
            if (taskType == TaskType.values()[i]) {
                dest.writeInt(TaskType.values()[i].ordinal());
            }
        }
    }

    public static final Parcelable.Creator<TaskInfo2> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public Object createFromParcel(Parcel source) {
            return new TaskInfo2(source);
        }

        @Override // android.os.Parcelable.Creator
        public Object[] newArray(int size) {
            // A negative size gives null instead of an array.
            if (size < 0) {
                return null;
            }
            return new TaskInfo2[size];
        }
    };
}
