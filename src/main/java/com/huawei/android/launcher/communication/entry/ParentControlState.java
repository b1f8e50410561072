/*
 * Holds whether parental control is on and the list of restricted app names, serialized as
 * isEnabled and restrictApps. Neither the getter nor the setter copies the list, so the caller and
 * this object share the same instance.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.gson.annotations.SerializedName;

import java.util.List;

/**
 * 家长控制状态
 *
 */
public class ParentControlState {
    /**
     * 是否启用
     */
    @SerializedName("isEnabled")
    private boolean isEnabled;

    /**
     * 受限制的应用列表
     */
    @SerializedName("restrictApps")
    private List<String> mRestrictedApps;

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Prints only the number of restricted apps, or the word null when the list is absent, so
        // app names stay out of the string.
        return "ParentControlState{isEnabled=" + this.isEnabled + ", mRestrictedApps=" + (this.mRestrictedApps != null ? Integer.valueOf(this.mRestrictedApps.size()) : "null") + '}';
    }

    /**
     * May return null when the JSON lacked restrictApps or the setter was given null.
     */
    public List<String> getRestrictedApps() {
        return this.mRestrictedApps;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    /**
     * 设置是否启用
     *
     * @param enabled 是否启用
     */
    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    /**
     * 设置受限制的应用列表
     *
     * @param list 受限制的应用列表
     */
    public void setRestrictedApps(List<String> list) {
        this.mRestrictedApps = list;
    }
}
