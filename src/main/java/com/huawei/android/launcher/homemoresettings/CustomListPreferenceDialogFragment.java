package com.huawei.android.launcher.homemoresettings;

import android.os.Bundle;

import androidx.preference.ListPreferenceDialogFragmentCompat;

/**
 * The dialog in which the home layout (the grid size) is picked from its list.
 */
public class CustomListPreferenceDialogFragment extends ListPreferenceDialogFragmentCompat {
    public static CustomListPreferenceDialogFragment newInstance(String key) {
        CustomListPreferenceDialogFragment fragment = new CustomListPreferenceDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }
}
