package com.huawei.android.launcher.simpleui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.R;

/**
 * The "all apps" tab of the simple mode's add screen: the searchable list of all apps.
 */
public class AllAppViewFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.all_apps, container, false);
        AllAppScrollView scrollView = root.findViewById(R.id.all_apps_scroll_view);
        scrollView.setContext(getActivity());
        return root;
    }
}
