/*
 * A message entity carrying one status code field; the no-argument constructor leaves it at zero.
 */
package com.huawei.hifolder.core.service.aidl;

import unnamed.MessageField;

public class ResponseHeader implements IMessageEntity {

    @MessageField
    protected int statusCode;

    public ResponseHeader() {
    }

    public ResponseHeader(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return this.statusCode;
    }
}
