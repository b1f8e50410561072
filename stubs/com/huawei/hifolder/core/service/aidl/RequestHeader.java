// Stand-in for the cloud-folder client's request header (HMS-style SDK piece missing from the first
// commit): who calls, sent beside each request body.
package com.huawei.hifolder.core.service.aidl;

import unnamed.MessageField;

public class RequestHeader implements IMessageEntity {
    @MessageField
    private String appId;

    @MessageField
    private String packageName;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
