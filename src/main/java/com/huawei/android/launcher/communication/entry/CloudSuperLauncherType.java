/*
 * Value object for one cloud entry made of a type name, a package name and an options string,
 * serialized by Gson; equals and hashCode compare all three fields, so instances can serve in sets
 * and as map keys.
 */
package com.huawei.android.launcher.communication.entry;

import com.huawei.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * CloudSuperLauncherType base informations.
 */
public class CloudSuperLauncherType {
    @SerializedName("typeName")
    private String mTypeName;

    @SerializedName("packageName")
    private String mPackageName;

    @SerializedName("options")
    private String mOptions;

    /**
     * parameterized constructor
     *
     * @param typeName    typeName
     * @param packageName peer package name
     * @param options     options
     */
    public CloudSuperLauncherType(String typeName, String packageName, String options) {
        mTypeName = typeName;
        mPackageName = packageName;
        mOptions = options;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Exact class comparison means a subclass instance never equals a base instance, even with
        // the same fields.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        if (!(obj instanceof CloudSuperLauncherType)) {
            return false;
        }

        CloudSuperLauncherType that = (CloudSuperLauncherType) obj;
        // Objects.equals treats two null fields as equal, so entries that both lack options still
        // match.
        return Objects.equals(mTypeName, that.mTypeName)
                && Objects.equals(mPackageName, that.mPackageName)
                && Objects.equals(mOptions, that.mOptions);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping equal objects at equal hash
        // codes.
        return Objects.hash(mTypeName, mPackageName, mOptions);
    }

    @Override
    public String toString() {
        return "CloudSuperLauncherType{"
                + "mFunctionName='" + mTypeName + '\''
                + ", mPackageName='" + mPackageName + '\''
                + ", mOptions='" + mOptions + '\''
                + '}';
    }

    public String getOptions() {
        return mOptions;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTypeName() {
        return mTypeName;
    }
}
