/*
 * Stand-in for the device's distributed task manager (system ability 1401), which DTaskManagerKit asks
 * whether a device shares its recent tasks (its OSD switch), for the switches it has cached, and to
 * start, stop or select a device's task sync. It keeps each device's OSD state as the host (a test)
 * sets it with setOsdState (the local device's id is "-1"); a device it has no state for does not
 * share its tasks. It holds no remote tasks: a sync starts and answers an empty list.
 */
package ohos.sysability.samgr;

import android.os.Binder;
import android.os.Parcel;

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
    private static final int START_SYNC = 84;
    private static final int STOP_SYNC = 85;
    private static final int IS_SUPPORT_OSD = 88;
    private static final int SELECT_DEVICE = 92;
    private static final int GET_CACHED_OSD_SWITCH = 96;

    private final Map<String, Integer> osdStates = new ConcurrentHashMap<>();

    public void setOsdState(String deviceId, int state) {
        osdStates.put(deviceId, state);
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
                reply.writeInt(1);
                reply.writeInt(0);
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
}
