/*
 * Stand-in for HarmonyOS's ohos.superwindow.DistributedWindowManager, the system service that moves an
 * app's window to another device. No other device is reachable here: every move or cancel is refused
 * with an error code and no callback runs.
 */
package ohos.superwindow;

import android.util.Log;

import java.util.List;

public class DistributedWindowManager {
    /** Result of a move when no distributed window service is present. */
    public static final int ERROR_NO_SERVICE = -1;
    private static final String TAG = "DistributedWindowManager";
    private static final DistributedWindowManager INSTANCE = new DistributedWindowManager();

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

    public int moveWindow(int[] taskIds, DeviceInfo srcDevice, DeviceInfo dstDevice, int moveType,
            IMoveWindowListener listener) {
        return ERROR_NO_SERVICE;
    }

    public int cancelMoveWindow(int taskId, String srcDeviceId, String dstDeviceId, IMoveWindowListener listener) {
        return ERROR_NO_SERVICE;
    }

    public void adjustFpsAndBitrate(int fps, int current, int min, int max) {
        Log.i(TAG, "adjustFpsAndBitrate: no projection to adjust");
    }
}
