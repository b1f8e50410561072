/*
 * Stand-in for com.huawei.ohos.localability.base.form.ExtendedAbilityInfo (HarmonyOS form client
 * library): an ability as the bundle manager replies it, with the bundle it runs in and its extra
 * start parameters (JSON).
 */
package com.huawei.ohos.localability.base.form;

import android.os.Parcel;

class ExtendedAbilityInfo extends AbilityInfo {
    public static final Creator<ExtendedAbilityInfo> CREATOR = new Creator<ExtendedAbilityInfo>() {
        @Override
        public ExtendedAbilityInfo createFromParcel(Parcel source) {
            return new ExtendedAbilityInfo(source);
        }

        @Override
        public ExtendedAbilityInfo[] newArray(int size) {
            return size < 0 ? null : new ExtendedAbilityInfo[size];
        }
    };

    private final String targetBundleName;

    private final String extendParam;

    ExtendedAbilityInfo(Parcel source) {
        super(source);
        targetBundleName = source.readString();
        extendParam = source.readString();
    }

    String getTargetBundleName() {
        return targetBundleName;
    }

    String getExtendParam() {
        return extendParam;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(targetBundleName);
        dest.writeString(extendParam);
    }
}
