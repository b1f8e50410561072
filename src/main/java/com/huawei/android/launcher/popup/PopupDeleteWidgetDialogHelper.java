/*
 * Supplies the title, message and button actions that the base helper's createDialog uses to build
 * a confirmation dialog for removing a widget. Title and message both embed the widget's label,
 * which is looked up through AppWidgetManager and kept in a field once it is non-empty. Confirming
 * deletes the widget from the workspace, removes blank screens and reports a removal. Cancelling
 * reports the removal as not done.
 */
package com.huawei.android.launcher.popup;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.launcher.DeleteDropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.report.WidgetReporter;
import com.huawei.android.launcher.utils.Logger;

/**
 * 删除卡片确认弹窗
 *
 */
public class PopupDeleteWidgetDialogHelper extends PopupDeleteBaseHelper {
    /**
     * Label kept for the life of this helper; an empty value counts as not loaded, so a failed
     * lookup is tried again on the next call.
     */
    private String mWidgetTitle;

    public PopupDeleteWidgetDialogHelper() {
        Logger.verbose("PopupDeleteWidgetDialogHelper");
    }

    @Override
    public String getTitle(Context context, ItemInfo itemInfo) {
        return context == null
                ? ""
                : context.getResources().getString(R.string.confirm_delete_widget_title, getWidgetTitle(itemInfo));
    }

    @Override
    public String getMessage(Context context, ItemInfo itemInfo) {
        if (context == null) {
            return "";
        }
        // When isShowWidgetEntrance is true, the message names the widget; otherwise a fixed
        // message without the label is used.
        if (ServiceCardUtils.isShowWidgetEntrance(context)) {
            return context.getResources().getString(R.string.confirm_delete_widget_message, getWidgetTitle(itemInfo));
        } else {
            return context.getResources().getString(R.string.confirm_delete_widget_message_new);
        }
    }
    private String getWidgetTitle(ItemInfo itemInfo) {
        if (!TextUtils.isEmpty(mWidgetTitle)) {
            return mWidgetTitle;
        }
        AppWidgetManager appWidgetManager = LauncherApplication.getActiveInstance().getAppWidgetManager();
        PackageManager packageManager = LauncherApplication.getActiveInstance().getPackageManager();
        // No provider info is fetched if the manager is missing or the item is not a
        // LauncherAppWidgetInfo; the label then becomes "".
        final AppWidgetProviderInfo widgetInfo = (appWidgetManager == null || !(itemInfo instanceof LauncherAppWidgetInfo))
                ? null
                : appWidgetManager.getAppWidgetInfo(((LauncherAppWidgetInfo) itemInfo).appWidgetId);
        mWidgetTitle = widgetInfo == null ? "" : widgetInfo.loadLabel(packageManager);
        return mWidgetTitle;
    }

    @Override
    public DialogInterface.OnClickListener getPositiveClickListener(Launcher launcher, ItemInfo itemInfo) {
        return (dialog, which) -> {
            // The cast expects a LauncherAppWidgetInfo item. Blank screens are removed only after
            // the widget is gone, and the report passes true for a confirmed removal.
            DeleteDropTarget.deleteWidgetFromWorkspace(launcher, (LauncherAppWidgetInfo) itemInfo, true);
            PopupContainerHeader.findAndRemoveBlankScreens(launcher);
            WidgetReporter.reportRemoveWidget(launcher, itemInfo, true);
        };
    }

    @Override
    public DialogInterface.OnClickListener getNegativeClickListener(Launcher launcher, ItemInfo itemInfo) {
        // Reports the same event with false, so a cancel is recorded as a declined removal.
        return (dialogInt, which) -> WidgetReporter.reportRemoveWidget(launcher, itemInfo, false);
    }
}
