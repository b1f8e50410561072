/*
 * Backs a dialog list of widget providers that can handle dropped clip data of one MIME type. Each
 * row shows a provider's icon and name, together with the widget's minimum size converted to grid
 * spans. Choosing a row builds a PendingAddWidgetInfo that carries the MIME type and clip data,
 * and hands it to the running launcher. The launcher places it at the screen and cell given at
 * construction. The list is fixed after construction, so registering an observer only logs.
 */
package com.huawei.android.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huawei.android.launcher.compat.CommonCompat;
import com.huawei.android.launcher.gridlayout.GridAdapter;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;

import java.util.List;

/**
 * <p> list adapter
 */
public class WidgetListAdapter implements ListAdapter, DialogInterface.OnClickListener {
    /**
     * target layout position
     */
    private final int[] mTargetLayoutPos;
    /**
     * mime type
     */
    private final String mMimeType;
    /**
     * widget activities
     */
    private final List<WidgetMimeTypeHandlerData> mActivities;

    /**
     * target layout screen
     */
    private final int mTargetLayoutScreen;
    /**
     * clip data
     */
    private final ClipData mClipData;

    /**
     * layout inflater
     */
    private LayoutInflater mInflater;


    /**
     * constructor
     *
     * @param mimeType          mime type
     * @param clipData          clip data
     * @param activities        activities
     * @param targetLayoutScreen target screen
     * @param targetLayoutPos   layout pos
     */
    public WidgetListAdapter(String mimeType, ClipData clipData,
                             List<WidgetMimeTypeHandlerData> activities, int targetLayoutScreen, int[] targetLayoutPos) {
        mMimeType = mimeType;
        mClipData = clipData;
        mActivities = activities;
        mTargetLayoutScreen = targetLayoutScreen;
        // The position is copied, so later changes to the caller's array do not move the drop
        // target.
        mTargetLayoutPos = new int[targetLayoutPos.length];
        CommonCompat.arrayCopy(targetLayoutPos, 0, mTargetLayoutPos, 0, targetLayoutPos.length);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list never changes, so observers are neither stored nor notified.
        Logger.verbose("registerDataSetObserver");
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        Logger.verbose("unregisterDataSetObserver");
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getCount() {
        return mActivities.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read from mActivities by position, so getItem returns null and each id is
        // simply the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids stay stable because each id is the position and the list is never modified.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context activity = parent.getContext();
        // The inflater is created from the first parent's context and reused for later rows.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(activity);
        }
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.external_widget_drop_list_item, parent, false);
        }

        // The bounds check runs after inflation; an out-of-range position is logged and yields
        // null.
        if (position >= mActivities.size() || position < 0) {
            Logger.err("InstallWidgetReceiver", "getView : position[" + position + "] is index crossing.");
            return null;
        }
        WidgetMimeTypeHandlerData entry = mActivities.get(position);
        ResolveInfo resolveInfo = entry.resolveInfo;
        AppWidgetProviderInfo widgetInfo = entry.widgetInfo;

        PackageManager packageManager = activity.getPackageManager();
        Drawable icon = resolveInfo.loadIcon(packageManager);
        ((ImageView) convertView.findViewById(R.id.provider_icon)).setImageDrawable(icon);

        // The provider's minimum width and height become grid spans, shown as the two numbers in
        // the row text.
        final Spans spans = GridAdapter.srcDpiRectToGridSpans(widgetInfo.minWidth, widgetInfo.minHeight);
        ((TextView) convertView.findViewById(R.id.provider)).setText(
            activity.getString(
                R.string.external_drop_widget_pick_format,
                GetOemName.getOemName(resolveInfo, packageManager), spans.getSpanX(), spans.getSpanY()));
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return mActivities.isEmpty();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row index; values outside the list are logged and ignored.
        if (which >= mActivities.size() || which < 0) {
            Logger.err("InstallWidgetReceiver", "onClick : which[" + which + "] is index crossing.");
            return;
        }
        WidgetMimeTypeHandlerData entry = mActivities.get(which);
        AppWidgetProviderInfo widgetInfo = entry.widgetInfo;
        // The MIME type and clip data travel with the widget, so the dropped content reaches the
        // chosen provider.
        PendingAddWidgetInfo pendingAddWidgetInfo = new PendingAddWidgetInfo(widgetInfo, mMimeType, mClipData);
        Launcher mLauncher = Launcher.getLauncher();
        // With no running launcher, the selection is dropped without feedback.
        if (mLauncher == null) {
            return;
        }
        // Passes the saved screen and the copied cell position as the drop location.
        mLauncher.addAppWidgetFromDrop(pendingAddWidgetInfo, -100L, mTargetLayoutScreen,
            null, null, mTargetLayoutPos);
    }

}
