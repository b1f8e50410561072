package com.huawei.android.launcher.common.manager.distribute.dm;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwddmp.client.DeviceManager;

/**
 * RuntimeTask to set device node distributed policy.
 *
 */

public class SetDnPolicyTask implements SoftBusTask {
    private static final String TAG = "SetDnPolicyTask";

    /**
     * Not scanning nearby devices
     */
    public static final int POLICY_STOP_SCAN = 1;

    /**
     * Start scanning nearby devices
     */
    public static final int POLICY_START_SCAN = 1 << 1;

    /**
     * Timeout period for scanning nearby devices, unit: millisecond
     */
    public static final long ONE_MINUTES = 60000;

    /**
     * Bit flags such as POLICY_STOP_SCAN (1) or POLICY_START_SCAN (2), passed through unchanged.
     */
    private final int mPolicy;

    /**
     * Milliseconds, for example ONE_MINUTES is 60000 ms.
     */
    private final long mTimeout;

    public SetDnPolicyTask(int policy, long timeout) {
        this.mPolicy = policy;
        this.mTimeout = timeout;
    }

    @Override
    public void run(DeviceManager deviceManager) {
        Logger.info(TAG, "run:");
        // The device manager must be non-null; the task does not check it.
        deviceManager.setDnPolicy(mPolicy, mTimeout);
    }
}
