/*
 * Stand-in for the vendor framework class android.allconnect.DistributedTaskInfo: a task that runs
 * across devices, with the remote device, its service type, state and extra values.
 */
package android.allconnect;

import java.util.HashMap;
import java.util.Map;

public class DistributedTaskInfo {
    private final String mDeviceId;
    private final String mServiceType;
    private final int mState;
    private final Map<String, Object> mExtraInfo = new HashMap<>();

    public DistributedTaskInfo(String deviceId, String serviceType, int state) {
        mDeviceId = deviceId;
        mServiceType = serviceType;
        mState = state;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getServiceType() {
        return mServiceType;
    }

    public int getState() {
        return mState;
    }

    public Map<String, Object> getExtraInfo() {
        return mExtraInfo;
    }
}
