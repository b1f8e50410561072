/*
 * Stand-in for the HiFolder service's cached cloud app record (com.huawei.hifolder.framework.aidl.HistoryCloudAppInfo),
 * which the launcher hands to the HiFolder provider as a Serializable list during an upgrade.
 */
package com.huawei.hifolder.framework.aidl;

import java.io.Serializable;

public class HistoryCloudAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
