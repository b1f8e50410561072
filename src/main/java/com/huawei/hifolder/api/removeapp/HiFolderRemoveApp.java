/*
 * Holds the one shared IRemoveApp instance, and the private constructor keeps this holder from
 * being instantiated.
 */
package com.huawei.hifolder.api.removeapp;

import com.huawei.hifolder.api.removeapp.impl.RemoveAppImpl;

public class HiFolderRemoveApp {

    public static final IRemoveApp REMOVE_APP_API = new RemoveAppImpl();

    /**
     * 私有化 sdk类的默认构造函数
     */
    private HiFolderRemoveApp() {
    }
}
