// Stand-in for the cloud-folder client's BI report request (HMS-style SDK piece missing from the first commit).
package com.huawei.hifolder.support.api.entity.bi;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

public class BiReportReq implements IMessageEntity {
    @MessageField
    private int eventType;

    @MessageField
    private String cat;

    @MessageField
    private String eventContent;

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }
}
