/*
 * Gson-serialized wrapper for a list of Android ComponentName objects under the key componentList.
 */
package com.huawei.android.launcher.communication.entry;

import android.content.ComponentName;

import com.huawei.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * ComponentList
 */
public class ComponentList {
    @SerializedName("componentList")
    private List<ComponentName> mComponentList;

    /**
     * parameterized constructor
     *
     * @param superComponentList list
     */
    public ComponentList(List<ComponentName> superComponentList) {
        mComponentList = superComponentList;
    }

    public List<ComponentName> getComponentList() {
        // A null list comes back as an immutable empty list; a non-null one is returned as is.
        return mComponentList == null ? Collections.emptyList() : mComponentList;
    }
}
