/*
 * Name of the remote API that app click requests go to.
 */
package com.huawei.hifolder.api.ui;

public class UiNaming {

    public static final String CLICK_APP = "clickApp.API";
}
