/*
 * Persists the XML configuration version in private shared preferences named removable_icon, under
 * the key xml_version, which reads as 0 until something is stored.
 */
package com.huawei.android.launcher.removableicon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class RemovableIconPreference {
    private final SharedPreferences mPreferences;

    public RemovableIconPreference(Context context) {
        mPreferences = context.getSharedPreferences("removable_icon", Context.MODE_PRIVATE);
    }

    public int getVersion() {
        return mPreferences.getInt("xml_version", 0);
    }

    @SuppressLint("ApplySharedPref")
    public void setVersion(int version) {
        mPreferences.edit().putInt("xml_version", version)
                .commit();
    }

}
