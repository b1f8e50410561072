/*
 * Stand-in for com.huawei.hwddmp.discover.ConnectAddr of the soft-bus SDK, which no registry serves:
 * the address of a device on one kind of link.
 */
package com.huawei.hwddmp.discover;

public class ConnectAddr {
    private final ConnectType mType;
    private final String mAddress;

    public ConnectAddr(ConnectType type, String address) {
        mType = type;
        mAddress = address;
    }

    /**
     * The address itself is left out, as it names a device.
     */
    @Override
    public String toString() {
        return "ConnectAddr{type=" + mType + ", address set=" + (mAddress != null && !mAddress.isEmpty()) + '}';
    }
}
