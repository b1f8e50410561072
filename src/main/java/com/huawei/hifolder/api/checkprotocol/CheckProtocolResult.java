/*
 * Holds whether the user has agreed to the protocol. The agree flag starts false until setIsAgree
 * is called.
 */
package com.huawei.hifolder.api.checkprotocol;

import com.huawei.hifolder.support.api.client.Result;

public class CheckProtocolResult extends Result {
    private boolean agree = false;

    public boolean isAgree() {
        return agree;
    }

    public void setIsAgree(boolean isAgree) {
        this.agree = isAgree;
    }
}
