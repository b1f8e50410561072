/*
 * Turns each item of the alphabetical apps list into a BubbleTextView inflated from the same
 * application layout, whatever the item's view type. A click goes to the listener given, and
 * generic motion events go to the shared right-button menu listener. Items are always read fresh
 * from the apps list, so the count and positions follow its current filter.
 */
package com.huawei.android.launcher.productive.allapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;

/**
 * The cells of the PC desktop's app list: one icon an app of the list; a click on an icon goes to
 * the click listener given (the desktop starts the app), the right button opens its menu.
 */
public class PcAllAppsGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final PcHomeLauncher mLauncher;

    private final PcAlphabeticalAppsList mApps;

    private final View.OnClickListener mIconClickListener;

    public PcAllAppsGridAdapter(PcHomeLauncher launcher, PcAlphabeticalAppsList apps,
            PcAllAppsContainerView container, View.OnClickListener iconClickListener, boolean isUsingTabs) {
        mLauncher = launcher;
        mApps = apps;
        mIconClickListener = iconClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // All types inflate the same view, so the type only keeps the recycled views of each type
        // apart.
        return mApps.getAdapterItems().get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mApps.getAdapterItems().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent, because RecyclerView adds the view itself.
        BubbleTextView icon = (BubbleTextView) LayoutInflater.from(mLauncher).inflate(R.layout.application,
                parent, false);
        icon.setOnClickListener(mIconClickListener);
        icon.setOnGenericMotionListener(PcRightMenuListener.getInstance());
        // ViewHolder is abstract, so an empty subclass is needed to wrap the icon.
        return new RecyclerView.ViewHolder(icon) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PcAlphabeticalAppsList.AdapterItem item = mApps.getAdapterItems().get(position);
        BubbleTextView icon = (BubbleTextView) holder.itemView;
        icon.applyFromShortcutInfo(item.appInfo);
        // The tag carries the item's ShortcutInfo, so code that has only the view can reach its
        // app.
        icon.setTag(item.appInfo);
        icon.setInfo(item.appInfo);
    }
}
