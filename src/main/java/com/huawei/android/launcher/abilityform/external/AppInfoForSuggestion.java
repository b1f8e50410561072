/*
 * Immutable value object describing an app for the suggestion service. It is identified by package
 * name, region and whether it is a cloned app, and all three fields are set only in the
 * constructor.
 */
package com.huawei.android.launcher.abilityform.external;

import java.util.Objects;

/**
 * 提供给建议服务的应用信息
 */
public class AppInfoForSuggestion {
    /**
     * 包名
     */
    private String packageName;

    /**
     * 地区
     */
    private String region;

    /**
     * 是否为克隆应用
     */
    private boolean isCloned;

    public AppInfoForSuggestion(String packageName, String region, boolean isCloned) {
        this.packageName = packageName;
        this.region = region;
        this.isCloned = isCloned;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof AppInfoForSuggestion)) {
            return false;
        }

        AppInfoForSuggestion appInfoForSuggestion = (AppInfoForSuggestion) object;
        // If the other object has a null packageName or region, the result is false. This holds
        // even when it is compared with another distinct instance whose fields are also null.
        if (appInfoForSuggestion.getPackageName() == null || appInfoForSuggestion.getRegion() == null) {
            return false;
        }

        return appInfoForSuggestion.getPackageName().equals(packageName)
            && appInfoForSuggestion.getRegion().equals(region) && appInfoForSuggestion.isCloned() == isCloned;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects land in the same
        // hash bucket.
        return Objects.hash(packageName, region, isCloned);
    }

    @Override
    public String toString() {
        return "AppInfoForSuggestion{" + "packageName='" + packageName + '\'' + ", region='" + region + '\''
            + ", isCloned=" + isCloned + '}';
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRegion() {
        return region;
    }

    public boolean isCloned() {
        return isCloned;
    }
}
