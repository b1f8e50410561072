package com.huawei.android.launcher.utils.system;

import android.text.TextUtils;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * the util of device info
 *
 */
public class DeviceUtil {
    public static final int LOG_USER_TYPE = SystemPropertiesEx.getInt("ro.logsystem.usertype", 0);

    public static final String IS_PERF_TEST_ENABLED = SystemPropertiesEx.get("persist.sys.hiview.testtype", "");

    private static String sDeviceUniqueId = "";

    /**
     * the method for get local device UDID
     *
     * @return String the local device UDID
     */
    public static String getLocalDeviceUniqueId() {
        // Only a non-empty UDID is cached. An empty or null result is fetched again from BuildEx
        // on the next call.
        if (!TextUtils.isEmpty(sDeviceUniqueId)) {
            return sDeviceUniqueId;
        }

        sDeviceUniqueId = BuildEx.getUDID();

        return sDeviceUniqueId;
    }
}
