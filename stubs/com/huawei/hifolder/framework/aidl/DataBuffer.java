// Stand-in for the cloud-folder client's binder message (HMS-style SDK piece missing from the first
// commit): the API name, an encoded header and the encoded body.
package com.huawei.hifolder.framework.aidl;

import android.os.Bundle;

public class DataBuffer {
    public final String uri;

    public Bundle header;

    private Bundle body;

    public DataBuffer(String uri) {
        this.uri = uri;
    }

    public void addBody(Bundle body) {
        this.body = body;
    }

    public Bundle getBody() {
        return body;
    }
}
