/*
 * Stand-in for HarmonyOS ohos.distributedschedule.task.TaskInfo: one task of a remote device as the
 * distributed scheduler lists it.
 */
package ohos.distributedschedule.task;

import ohos.rpc.MessageParcel;
import ohos.utils.Sequenceable;

public class TaskInfo implements Sequenceable {
    public int taskId;
    public String bundleName;
    public String abilityName;
    public String label;

    @Override
    public boolean unmarshalling(MessageParcel in) {
        taskId = in.readInt();
        bundleName = in.readString();
        abilityName = in.readString();
        label = in.readString();
        return true;
    }

    @Override
    public String toString() {
        return "TaskInfo{" + taskId + " " + bundleName + "/" + abilityName + "}";
    }
}
