/*
 * Holds one shared CheckUserProtocolImpl, typed as the implementation rather than ICheckProtocol.
 * The private constructor blocks instances.
 */
package com.huawei.hifolder.api.checkprotocol;

import com.huawei.hifolder.api.checkprotocol.impl.CheckUserProtocolImpl;

public class CheckUserProtocol {
    public static final CheckUserProtocolImpl CHECK_PROTOCOL_API = new CheckUserProtocolImpl();

    private CheckUserProtocol() {
    }
}
