/*
 * Stand-in for the device's distributed task manager (system ability 1401), which DTaskManagerKit asks
 * whether a device shares its recent tasks (its OSD switch), for the switches it has cached, and to
 * start, stop or select a device's task sync. It keeps each device's OSD state as the host (a test)
 * sets it with setOsdState (the local device's id is "-1"); a device it has no state for does not
 * share its tasks. It holds the tasks each device shares as the host gives them (shareTasks) and
 * answers a device's cached tasks with them, at most the number asked for, and a task's snapshot with
 * its label (no picture); a sync starts.
 */
package ohos.sysability.samgr;

import android.os.Binder;
import android.os.Parcel;

import ohos.distributedschedule.task.TaskInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributedTaskManagerService extends Binder {
    public static final int ID = 1401;

    /** A device whose OSD switch is on, as DTaskManagerKit's callers read it. */
    public static final int OSD_ON = 29360180;

    private static final int NOT_SUPPORT_OSD = 29360178;

    private static final int GET_CACHED_TASKS = 80;
    private static final int GET_CACHED_SNAPSHOT = 82;
    private static final int START_SYNC = 84;
    private static final int STOP_SYNC = 85;
    private static final int IS_SUPPORT_OSD = 88;
    private static final int SELECT_DEVICE = 92;
    private static final int GET_CACHED_OSD_SWITCH = 96;

    private final Map<String, Integer> osdStates = new ConcurrentHashMap<>();

    private final Map<String, List<TaskInfo>> sharedTasks = new ConcurrentHashMap<>();

    public void setOsdState(String deviceId, int state) {
        osdStates.put(deviceId, state);
    }

    /** The tasks the device shares, newest first. */
    public void shareTasks(String deviceId, TaskInfo... tasks) {
        sharedTasks.put(deviceId, List.of(tasks));
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.readString();
        switch (code) {
            case IS_SUPPORT_OSD:
                reply.writeInt(osdStates.getOrDefault(data.readString(), NOT_SUPPORT_OSD));
                return true;
            case GET_CACHED_OSD_SWITCH:
                List<String> ids = new ArrayList<>(osdStates.keySet());
                int[] states = new int[ids.size()];
                for (int i = 0; i < states.length; i++) {
                    states[i] = osdStates.get(ids.get(i));
                }
                reply.writeStringList(ids);
                reply.writeIntArray(states);
                return true;
            case GET_CACHED_TASKS:
                List<TaskInfo> tasks = sharedTasks.getOrDefault(data.readString(), List.of());
                tasks = tasks.subList(0, Math.min(tasks.size(), data.readInt()));
                reply.writeInt(1);
                reply.writeInt(tasks.size());
                for (TaskInfo task : tasks) {
                    reply.writeInt(task.taskId);
                    reply.writeString(task.bundleName);
                    reply.writeString(task.abilityName);
                    reply.writeString(task.label);
                }
                return true;
            case GET_CACHED_SNAPSHOT:
                String device = data.readString();
                int id = data.readInt();
                TaskInfo shared = sharedTasks.getOrDefault(device, List.of()).stream()
                        .filter(task -> task.taskId == id).findFirst().orElse(null);
                if (shared == null) {
                    return false;
                }
                reply.writeInt(0); // status, then orientation, no insets, full size, scale 1
                reply.writeInt(0);
                writeEmptyRect(reply);
                reply.writeBoolean(false);
                reply.writeFloat(1f);
                reply.writeBoolean(false); // not a real snapshot, windowing mode, ui flags, opaque, empty bounds
                reply.writeInt(0);
                reply.writeInt(0);
                reply.writeBoolean(false);
                writeEmptyRect(reply);
                reply.writeString(shared.label); // application and activity label, no icon, no second task
                reply.writeString(shared.label);
                reply.writeByteArray(null);
                reply.writeString(null);
                reply.writeString(null);
                reply.writeByteArray(null);
                reply.writeString(null); // no tips, no picture
                reply.writeByteArray(null);
                return true;
            case START_SYNC:
            case STOP_SYNC:
            case SELECT_DEVICE:
                reply.writeInt(0);
                return true;
            default:
                return false;
        }
    }

    private static void writeEmptyRect(Parcel reply) {
        reply.writeBoolean(true);
        for (int edge = 0; edge < 4; edge++) {
            reply.writeInt(0);
        }
    }
}
