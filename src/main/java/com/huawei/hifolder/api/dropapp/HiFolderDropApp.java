package com.huawei.hifolder.api.dropapp;

import com.huawei.hifolder.api.dropapp.impl.DropAppImpl;

/**
 * API definition
 */
public class HiFolderDropApp {
    /**
     * Drop App api
     */
    public static final IDropApp DROP_APP_API = new DropAppImpl();

    /**
     * default constructor
     */
    private HiFolderDropApp() {

    }

}
