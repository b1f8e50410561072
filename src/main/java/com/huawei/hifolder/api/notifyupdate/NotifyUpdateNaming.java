/*
 * API name passed with each notify-update request to identify the call.
 */
package com.huawei.hifolder.api.notifyupdate;

public class NotifyUpdateNaming {
    public static final String NOTIFY_UPDATE = "notifyUpdate.API";
}
