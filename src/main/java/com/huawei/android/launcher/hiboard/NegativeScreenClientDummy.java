/*
 * Inherits every no-op default with mLauncher left null.
 */
package com.huawei.android.launcher.hiboard;

public class NegativeScreenClientDummy extends NegativeScreenClient {
    NegativeScreenClientDummy() {
    }
}
