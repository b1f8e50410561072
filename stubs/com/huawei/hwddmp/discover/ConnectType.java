/*
 * Stand-in for com.huawei.hwddmp.discover.ConnectType of the soft-bus SDK, which no registry serves:
 * the link an address belongs to. BR is classic Bluetooth, the one the app joins by.
 */
package com.huawei.hwddmp.discover;

public enum ConnectType {
    BR
}
