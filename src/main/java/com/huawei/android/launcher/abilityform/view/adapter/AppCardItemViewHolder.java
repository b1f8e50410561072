/*
 * Keeps the card grid item view it was built with so the cards adapter can fetch it back when
 * binding.
 */
package com.huawei.android.launcher.abilityform.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * AppCardItemView适配的ViewHodler
 */
public class AppCardItemViewHolder extends RecyclerView.ViewHolder {
    private View mAppCardItemView;

    public AppCardItemViewHolder(View itemView) {
        super(itemView);
        mAppCardItemView = itemView;
    }

    public View getView() {
        return mAppCardItemView;
    }
}
