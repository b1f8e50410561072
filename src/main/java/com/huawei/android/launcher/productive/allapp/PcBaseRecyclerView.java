package com.huawei.android.launcher.productive.allapp;

import androidx.recyclerview.widget.RecyclerView;


public abstract class PcBaseRecyclerView extends RecyclerView {
}
