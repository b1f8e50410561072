package com.huawei.hifolder.api.checkprotocol;

/**
 * HiFolder check protocol api definition.
 */
public class CheckProtocolNaming {
    /**
     * HiFolder check protocol api naming
     */
    public static final String CHECK_PROTOCOL = "checkProtocol.API";
}
