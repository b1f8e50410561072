package com.huawei.android.launcher.abilityform.view.component.formcomb.choosepanel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.view.adapter.AppShortcutsListAdapter;

/**
* component in up and down layout when form combination
* which show applications' shortcuts.
*
*/
public class AppShortcutExpandableRecyclerView extends FormCombinationExpandableRecyclerView {

    /**
     * constructor for default.
     *
     * @param context the context
     * @param attrs the attributes of the XML tag that is inflating the view
     */
    public AppShortcutExpandableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    String getAppNameByGroupIndex(int groupIndex) {
        String appTitle = "";
        RecyclerView.Adapter adapter = getAdapter();
        // Any other adapter type, or a missing header item, yields an empty title, which
        // getSection turns into an empty section.
        if (!(adapter instanceof AppShortcutsListAdapter)) {
            return appTitle;
        }

        // The header item's app title serves as the group name for the alphabet index.
        BaseRecyclerViewItem item = ((AppShortcutsListAdapter) adapter).getHeader(groupIndex);
        if (item != null) {
            appTitle = item.getAppTitle();
        }
        return appTitle;
    }
}
