/*
 * Keeps the shortcut grid item view it was built with so the shortcuts adapter can fetch it back
 * and refresh it when binding.
 */
package com.huawei.android.launcher.abilityform.view.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * shortcutItemView适配的ViewHodler
 */
public class AppShortcutItemViewHolder extends RecyclerView.ViewHolder {
    private View mAppShortcutItemView;

    public AppShortcutItemViewHolder(View itemView) {
        super(itemView);
        mAppShortcutItemView = itemView;
    }

    public View getView() {
        return mAppShortcutItemView;
    }
}
