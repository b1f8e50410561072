package com.huawei.android.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.android.launcher.widget.PendingAddWidgetInfo;

import java.util.List;

/**
 * The widgets that can show data of a mime type dropped on a page: each widget with the activity
 * that configures it, and the list to choose one from when several can.
 */
public class InstallWidgetReceiver {
    /**
     * A widget that can show a mime type, with the activity that configures it for the data.
     */
    public static class WidgetMimeTypeHandlerData {
        public final ResolveInfo resolveInfo;

        public final AppWidgetProviderInfo widgetInfo;

        public WidgetMimeTypeHandlerData(ResolveInfo resolveInfo, AppWidgetProviderInfo widgetInfo) {
            this.resolveInfo = resolveInfo;
            this.widgetInfo = widgetInfo;
        }
    }

    /**
     * The widgets to choose from for a drop, by the label of their configure activity; the one
     * chosen is added where the data was dropped.
     */
    public static class WidgetListAdapter extends BaseAdapter implements DialogInterface.OnClickListener {
        private final String mMimeType;

        private final ClipData mClipData;

        private final List<WidgetMimeTypeHandlerData> mActivities;

        private final int mTargetLayoutScreen;

        private final int[] mTargetLayoutPos;

        public WidgetListAdapter(String mimeType, ClipData data, List<WidgetMimeTypeHandlerData> list,
                int targetScreen, int[] targetPos) {
            mMimeType = mimeType;
            mClipData = data;
            mActivities = list;
            mTargetLayoutScreen = targetScreen;
            mTargetLayoutPos = targetPos;
        }

        @Override
        public int getCount() {
            return mActivities.size();
        }

        @Override
        public Object getItem(int position) {
            return mActivities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            TextView text = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(context).inflate(android.R.layout.select_dialog_item, parent, false);
            PackageManager packageManager = context.getPackageManager();
            ResolveInfo info = mActivities.get(position).resolveInfo;
            text.setText(info.loadLabel(packageManager));
            text.setCompoundDrawablesRelativeWithIntrinsicBounds(info.loadIcon(packageManager), null, null, null);
            return text;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }
            AppWidgetProviderInfo widgetInfo = mActivities.get(which).widgetInfo;
            PendingAddWidgetInfo createInfo = new PendingAddWidgetInfo(widgetInfo, mMimeType, mClipData);
            launcher.addAppWidgetFromDrop(createInfo, LauncherSettings.Favorites.CONTAINER_DESKTOP,
                    mTargetLayoutScreen, null, null, mTargetLayoutPos);
        }
    }
}
