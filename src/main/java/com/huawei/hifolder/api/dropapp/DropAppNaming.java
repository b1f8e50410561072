package com.huawei.hifolder.api.dropapp;

/**
 * Drop App Api definition
 */

public class DropAppNaming {
    /**
     * Drop App Api naming
     */
    public static final String DROP_APP = "dropApp.API";
}
