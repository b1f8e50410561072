/*
 * API name that RemoveAppImpl attaches to each remove-app request.
 */
package com.huawei.hifolder.api.removeapp;

public class RemoveAppNaming {
    public static final String REMOVE_APP = "removeApp.API";
}
