/*
 * Wraps a list of component strings serialized under the key componentList. Its getter never
 * returns null and falls back to an immutable empty list.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class WhiteAppList {
    @SerializedName("componentList")
    private List<String> mWhiteAppList;

    public WhiteAppList(List<String> componentList) {
        mWhiteAppList = componentList;
    }

    public List<String> getPackageNameList() {
        return mWhiteAppList == null ? Collections.emptyList() : mWhiteAppList;
    }
}
