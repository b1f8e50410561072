package com.huawei.android.launcher.simpleui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.R;

/**
 * The "downloaded apps" tab of the simple mode's add screen, with its label when there is none.
 */
public class DownLoadViewFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DownLoadAppView root = (DownLoadAppView) inflater.inflate(R.layout.download_apps, container, false);
        root.setContext(getActivity());
        root.setEmptyText(root.findViewById(R.id.no_download_apps));
        return root;
    }
}
