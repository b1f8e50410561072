package com.huawei.android.launcher.homemoresettings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;

/**
 * A group of the home settings, drawn as one card.
 */
public class HomeSettingsPreferenceCategory extends PreferenceCategory {
    public HomeSettingsPreferenceCategory(Context context) {
        super(context);
    }

    public HomeSettingsPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
