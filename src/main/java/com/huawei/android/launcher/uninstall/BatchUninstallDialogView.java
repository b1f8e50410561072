/*
 * Lays out the apps of the batch dialog as a grid of icons with titles. fromXml inflates the view,
 * and setLauncher must be called before update, because both update and the adapter take resources
 * and the inflater from the launcher. update chooses the column count and attaches an ArrayAdapter
 * whose getView binds each ShortcutInfo into a BubbleTextView.
 */
package com.huawei.android.launcher.uninstall;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * view showing the apps of the batch uninstall dialog in a grid
 */
public class BatchUninstallDialogView extends LinearLayout {
    private static final String TAG = "BatchUninstallDialogView ";

    protected HwLauncher mLauncher;

    public BatchUninstallDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view is inflated without a parent; the dialog builder attaches it later through setView.
     */
    static BatchUninstallDialogView fromXml(Context context) {
        return (BatchUninstallDialogView)
            LayoutInflater.from(context).inflate(R.layout.batch_uninstall_dialog_view, null);
    }

    /**
     * update view info
     *
     * @param appLists apps to show
     */
    public void update(List<ShortcutInfo> appLists) {
        // A null or empty list leaves the grid exactly as it was.
        if (appLists == null || appLists.isEmpty()) {
            return;
        }
        if (mLauncher == null) {
            Logger.warn(TAG, "update mLauncher is null!");
            return;
        }
        int appSize = appLists.size();
        int maxColumnSize =
            mLauncher.getResources().getInteger(R.integer.folder_add_gridview_numColumns);
        // The column count is capped by a resource value. If that value were 4, then 3 apps would
        // give 3 columns and 9 apps would give 4 columns over three rows.
        int numColumns = appSize >= maxColumnSize ? maxColumnSize : appSize;
        Logger.info(TAG, "update numColumns = " + numColumns);

        GridView gridView = findViewById(R.id.uninstall_grid_view);
        gridView.setNumColumns(numColumns);
        // The adapter is built with the launcher as its context, so it uses the launcher's theme
        // and inflater.
        gridView.setAdapter(new ApplicationsAdapter(mLauncher, appLists));
    }

    public void setLauncher(HwLauncher launcher) {
        mLauncher = launcher;
    }

    /**
     * The adapter passes resource id 0 to ArrayAdapter because getView inflates and binds every
     * cell itself.
     */
    class ApplicationsAdapter extends ArrayAdapter<ShortcutInfo> {
        ApplicationsAdapter(Context context, List<ShortcutInfo> appList) {
            super(context, 0, appList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view;
            // A recycled cell is reused as is; only a new cell is inflated from the layout.
            if (convertView == null) {
                if (mLauncher == null) {
                    Logger.warn(TAG, " ApplicationsAdapter mLauncher is null!");
                    return null;
                }
                LayoutInflater inflater = mLauncher.getLayoutInflater();
                view = inflater.inflate(R.layout.uninstall_apps_dialog, parent, false);
            } else {
                view = convertView;
            }
            BubbleTextView textView = view.findViewById(R.id.uninstall_app_dialog);

            ShortcutInfo info = getItem(position);
            // set icon
            Bitmap image;
            // Dynamic icons are read fresh from IconCache for the entry's intent and user, while
            // all other entries use their stored bitmap.
            if (DynamicIconManager.isDynamicIcon(info)) {
                image =
                    IconCache.getInstace().getIcon(info.getIntent(), info.getUser());
            } else {
                image = info.mIcon;
            }
            textView.setCompoundDrawables(null, Utilities.createIconDrawable(image), null, null);
            // Clears any selected-label state the BubbleTextView may carry before the title is
            // set.
            textView.setSelectedLabel(null);
            textView.setText(info.getTitle());
            // The title size comes from Settings in pixels, hence the COMPLEX_UNIT_PX unit.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getIconTitleSize(true));
            IconUtil.unifyTextViewProp(textView, 3);
            return view;
        }
    }
}
