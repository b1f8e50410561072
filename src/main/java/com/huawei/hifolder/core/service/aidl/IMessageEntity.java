/*
 * Marker type for objects passed as request or response messages.
 */
package com.huawei.hifolder.core.service.aidl;

public interface IMessageEntity {
}
