/*
 * Stand-in for HarmonyOS's ohos.superwindow.DistributedWindowManager, the system service that moves an
 * app's window from one device's display to another's. No window leaves this host: the stand-in keeps,
 * per task, the display its window was moved to (movedTo), and answers each request from its input:
 * a move of a task (first id, not negative) between two different displays is done and reported as
 * moved (0); a cancel of a task moved to that display takes it back and is reported (0); anything else
 * is refused with ERROR_INVALID_PARAM and no callback.
 */
package ohos.superwindow;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class DistributedWindowManager {
    /** Result of a request the service refuses. */
    public static final int ERROR_INVALID_PARAM = -2;
    private static final String TAG = "DistributedWindowManager";
    private static final DistributedWindowManager INSTANCE = new DistributedWindowManager();

    private final Map<Integer, String> mMovedTasks = new ConcurrentHashMap<>();

    public static class DeviceInfo {
        public String mDisplayId;
        public String mDeviceName;
        public int mDeviceType;
        public float mAspectRatio;
    }

    public interface IMoveWindowListener {
        void onMoved(int taskId, String srcDeviceId, String dstDeviceId, int resultCode);

        void onBusinessConflict(int taskId, String srcDeviceId, String dstDeviceId, List<String> conflictList);

        void onCancelMoved(int taskId, String srcDeviceId, String dstDeviceId, int resultCode);
    }

    public static DistributedWindowManager getInstance() {
        return INSTANCE;
    }

    /** The display the task's window was moved to, or null (the host's side). */
    public String movedTo(int taskId) {
        return mMovedTasks.get(taskId);
    }

    public int moveWindow(int[] taskIds, DeviceInfo srcDevice, DeviceInfo dstDevice, int moveType,
            IMoveWindowListener listener) {
        if (taskIds == null || taskIds.length == 0 || taskIds[0] < 0 || srcDevice == null || dstDevice == null
                || srcDevice.mDisplayId == null || dstDevice.mDisplayId == null
                || srcDevice.mDisplayId.equals(dstDevice.mDisplayId) || listener == null) {
            return ERROR_INVALID_PARAM;
        }
        mMovedTasks.put(taskIds[0], dstDevice.mDisplayId);
        Log.i(TAG, "moveWindow: task " + taskIds[0] + " to " + dstDevice.mDisplayId + ", type " + moveType);
        listener.onMoved(taskIds[0], srcDevice.mDisplayId, dstDevice.mDisplayId, 0);
        return 0;
    }

    public int cancelMoveWindow(int taskId, String srcDeviceId, String dstDeviceId, IMoveWindowListener listener) {
        if (listener == null || dstDeviceId == null || !Objects.equals(mMovedTasks.get(taskId), dstDeviceId)) {
            return ERROR_INVALID_PARAM;
        }
        mMovedTasks.remove(taskId);
        listener.onCancelMoved(taskId, srcDeviceId, dstDeviceId, 0);
        return 0;
    }

    public void adjustFpsAndBitrate(int fps, int current, int min, int max) {
        Log.i(TAG, "adjustFpsAndBitrate: no projection to adjust");
    }
}
