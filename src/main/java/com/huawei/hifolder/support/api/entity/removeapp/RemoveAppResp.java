/*
 * IMessageEntity implementation with no fields, so its instances carry no payload.
 */
package com.huawei.hifolder.support.api.entity.removeapp;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

public class RemoveAppResp implements IMessageEntity {
}
