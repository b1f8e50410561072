/*
 * Stand-in for com.huawei.hwddmp.discover.DiscoverMode of the soft-bus SDK, which no registry serves:
 * how a device is discovered. PublishInfo and SubscribeInfo parcel it by ordinal for the soft-bus discovery service,
 * which does not run here; no file names a constant, and their order is that service's, so none
 * is declared: a value read from a parcel stays unset (null).
 */
package com.huawei.hwddmp.discover;

public enum DiscoverMode {
}
