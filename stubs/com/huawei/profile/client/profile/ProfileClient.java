/*
 * Stand-in for Huawei's com.huawei.profile.client.profile.ProfileClient, a connection to the
 * cross-device profile service. ProfileHelper hands one out only while connected, which never happens
 * on this host.
 */
package com.huawei.profile.client.profile;

import android.os.Bundle;

import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.service.AbstractSubscribeProfileListener;

import java.util.List;

public interface ProfileClient {
    List<DeviceProfileEx> getDevicesByIdEx(List<String> deviceIds, boolean syncAllDevice, List<String> profileIds,
            Bundle extra);

    List<DeviceProfile> queryDeviceList(int pageSize, Bundle extras);

    Bundle subscribeDeviceList(int pageSize, AbstractSubscribeProfileListener listener, Bundle extras);
}
