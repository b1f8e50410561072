package com.huawei.android.launcher.common.manager.distribute.dm;

import android.os.Bundle;

import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.service.AbstractSubscribeProfileListener;

import java.util.Collections;
import java.util.List;

/**
 * Every call is gated by checkAccessible. When access is denied, the client is never called and an
 * empty result comes back instead.
 */
public class ProfileClientApi extends OwnerUserOnlyApi {
    private final ProfileClient mProfileClient;

    /**
     * 构造函数
     *
     * @param profileClient Profile 客户端调用
     */
    public ProfileClientApi(ProfileClient profileClient) {
        super();
        this.mProfileClient = profileClient;
    }

    /**
     * 查询设备
     *
     * @param udids 设备udids
     * @param syncAllDevice 是否同步所有设备
     * @param profileIds ProfileId ID
     * @param extra 额外的参数
     * @return 返回设备Profile信息结果集
     */
    public List<DeviceProfileEx> getDevicesByIdEx(List<String> udids, final boolean syncAllDevice,
            List<String> profileIds, Bundle extra) {
        if (!checkAccessible()) {
            // Denied callers get an empty, immutable list rather than null.
            return Collections.emptyList();
        }
        return this.mProfileClient.getDevicesByIdEx(udids, syncAllDevice, profileIds, extra);
    }

    /**
     * 查询设备列表
     *
     * @param pageSize 集合分页的页数
     * @param extras 额外的参数
     * @return 返回设备Profile列表
     */
    public List<DeviceProfile> queryDeviceList(final int pageSize, Bundle extras) {
        if (!checkAccessible()) {
            return Collections.emptyList();
        }
        return this.mProfileClient.queryDeviceList(pageSize, extras);
    }

    /**
     * 订阅设备列表
     *
     * @param pageSize 订阅设备的页面大小
     * @param listener 订阅设备数据监听器
     * @param extras 额外的参数
     * @return 返回包含结果的Bundle
     */
    public Bundle subscribeDeviceList(final int pageSize, AbstractSubscribeProfileListener listener,
            Bundle extras) {
        if (!checkAccessible()) {
            // A new empty Bundle rather than null, so callers can read keys without a null check.
            return new Bundle();
        }
        return this.mProfileClient.subscribeDeviceList(pageSize, listener, extras);
    }
}
