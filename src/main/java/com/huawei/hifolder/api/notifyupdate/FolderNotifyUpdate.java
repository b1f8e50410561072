/*
 * Holds one shared NotifyUpdateRequest instance, backed by NotifyUpdateRequestImpl, for callers to
 * use.
 */
package com.huawei.hifolder.api.notifyupdate;

import com.huawei.hifolder.api.notifyupdate.impl.NotifyUpdateRequestImpl;

public class FolderNotifyUpdate {
    public static final NotifyUpdateRequest NOTIFY_UPDATE_API = new NotifyUpdateRequestImpl();
}
