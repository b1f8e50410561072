// Stand-in for the cloud-folder client's recommended app (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.api.recommend;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

/**
 * An app the service recommends. The exposure fields are the launcher's own bookkeeping and are not sent.
 */
public class AppInfo implements IMessageEntity {
    @MessageField
    private String appId;

    @MessageField
    private String appName;

    @MessageField
    private String packageName;

    @MessageField
    private String iconUrl;

    private int exposureArea = -1;

    private long exposureBeginTime;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getExposureArea() {
        return exposureArea;
    }

    public void setExposureArea(int exposureArea) {
        this.exposureArea = exposureArea;
    }

    public long getExposureBeginTime() {
        return exposureBeginTime;
    }

    public void setExposureBeginTime(long exposureBeginTime) {
        this.exposureBeginTime = exposureBeginTime;
    }
}
