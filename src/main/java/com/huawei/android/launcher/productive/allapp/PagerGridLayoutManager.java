package com.huawei.android.launcher.productive.allapp;

import androidx.recyclerview.widget.RecyclerView;


public class PagerGridLayoutManager extends RecyclerView.LayoutManager {
}
