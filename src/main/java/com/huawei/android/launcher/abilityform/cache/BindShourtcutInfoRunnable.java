/*
 * Loads the real icon for one shortcut row of a list and, when that icon differs from the default,
 * asks the adapter to redraw that row. The task reads the item at a fixed position from the shared
 * element list and builds a bitmap through LauncherIcons. It stores the bitmap on the item's
 * ShortcutInfo and clears the item's default-icon flag. The adapter refresh is then posted to the
 * Launcher's handler rather than made on the current thread.
 */
package com.huawei.android.launcher.abilityform.cache;

import android.graphics.Bitmap;

import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.model.BaseRecyclerViewItem;
import com.huawei.android.launcher.abilityform.model.ShortcutRecyclerViewItem;
import com.huawei.android.launcher.abilityform.view.adapter.ShortcutListAdapter;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.graphics.LauncherIcons;

import java.util.List;

/**
 * Bind shortcut info runnable.
 */
public class BindShourtcutInfoRunnable implements Runnable {
    /**
     * Index into mAllElementList fixed at construction; it is also the adapter position refreshed
     * later, so list index and adapter row must stay aligned.
     */
    private int mPosition;

    private ShortcutListAdapter mShortcutListAdapter;

    private List<BaseRecyclerViewItem> mAllElementList;

    /**
     * Constructor: must pass in a mShortcutListAdapter.
     *
     * @param allElementList all element list
     * @param position element position
     * @param shortcutListAdapter shortcut mShortcutListAdapter
     */
    public BindShourtcutInfoRunnable(List<BaseRecyclerViewItem> allElementList, int position,
            ShortcutListAdapter shortcutListAdapter) {
        mAllElementList = allElementList;
        mPosition = position;
        mShortcutListAdapter = shortcutListAdapter;
    }

    @Override
    public void run() {
        // Checked when the task runs, not when it is built, so a position that is out of range by
        // then (say 5 in a list of 3) makes the task do nothing.
        if (mPosition < 0 || mPosition >= mAllElementList.size()) {
            // the position is invalid.
            return;
        }

        BaseRecyclerViewItem item = mAllElementList.get(mPosition);
        // The list holds several item types; only shortcut items have an icon to resolve here.
        if (!(item instanceof ShortcutRecyclerViewItem)) {
            // item is not shortcut
            return;
        }

        ShortcutRecyclerViewItem shoutcutRecyclerViewItem = (ShortcutRecyclerViewItem) item;
        ShortcutInfo info = shoutcutRecyclerViewItem.getShortcutInfo();

        // to calculate the icon for shortcut
        Bitmap bitmap = LauncherIcons.createShortcutIcon(shoutcutRecyclerViewItem.getShortcutInfoCompat(),
                LauncherApplication.getActiveInstance());
        if (info == null) {
            // the info is null
            return;
        }
        info.setIcon(bitmap);
        // Cleared even when the computed bitmap turns out to be the default icon.
        shoutcutRecyclerViewItem.setIsDefaultIcon(false);

        // Reference comparison with the current user's shared default icon; only a distinct bitmap
        // leads to a redraw.
        if (bitmap != IconCache.getInstace().getDefaultIcon(UserHandleCompat.myUserHandle())) {
            // refresh the item
            Launcher.getLauncher().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the thread of the Launcher's handler, after run() has returned.
                    mShortcutListAdapter.notifyItemChanged(mPosition);
                }
            });
        }
    }
}
