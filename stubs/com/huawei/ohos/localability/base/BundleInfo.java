/*
 * Stand-in for com.huawei.ohos.localability.base.BundleInfo (HarmonyOS bundle manager client): an
 * installed HarmonyOS bundle.
 */
package com.huawei.ohos.localability.base;

public class BundleInfo {
    private final String name;

    private final boolean entryInstallationFree;

    public BundleInfo(String name, boolean entryInstallationFree) {
        this.name = name;
        this.entryInstallationFree = entryInstallationFree;
    }

    public String getName() {
        return name;
    }

    /**
     * Whether the bundle's entry runs without being installed.
     */
    public boolean isEntryInstallationFree() {
        return entryInstallationFree;
    }
}
