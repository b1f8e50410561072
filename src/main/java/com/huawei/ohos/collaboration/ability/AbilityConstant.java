/*
 * Shared string keys for ability bundle data: one for the package name and one for the data
 * payload.
 */
package com.huawei.ohos.collaboration.ability;

/**
 * AbilityConstant
 */
public class AbilityConstant {
    /**
     * bundleName
     */
    public static final String BUNDLE_PKG_NAME = "PACKAGE_NAME";

    public static final String OPT_BUNDLE_DATA = "DATA";
}
