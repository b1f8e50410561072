package com.huawei.android.launcher.productive.allapp;

import androidx.recyclerview.widget.RecyclerView;


public class PcAllAppsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
