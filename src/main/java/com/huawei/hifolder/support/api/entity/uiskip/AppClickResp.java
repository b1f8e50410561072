/*
 * Response entity for the outcome of a click. It holds a success flag, a toast text for either
 * outcome and a start time, all annotated with @MessageField.
 */
package com.huawei.hifolder.support.api.entity.uiskip;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

public class AppClickResp implements IMessageEntity {
    /**
     * 是否成功
     */
    @MessageField
    private boolean isSuccess = true;
    /**
     * 提示:成功的提示或者失败的提示内容
     */
    @MessageField
    private String toastContent;
    /**
     * 应用启动的起始时间
     */
    @MessageField
    private long startTime;

    public long getStartTime() {
        return startTime;
    }

    public String getToastContent() {
        return toastContent;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Writes the field isSuccess. That flag is initialized to true, so a fresh response reports
     * success unless this is called with false.
     */
    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setToastContent(String toastContent) {
        this.toastContent = toastContent;
    }
}
