/*
 * Answers a content-provider call that asks for launcher usage data to be reported. Only the
 * method name notifyUploadUEEvent is handled: it queues the reporter calls on a background task
 * and returns at once with a flag saying whether the work was queued, not whether reporting
 * succeeded.
 */
package com.huawei.android.launcher.provider.ueprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.report.HomeMoreSettingsReporter;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;

public class LauncherUeContentProvider extends BaseContentProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.warn("LauncherUeContentProvider", "receives and responds to the broadcast");
        Bundle bundle = null;
        if ("notifyUploadUEEvent".equals(method)) {
            boolean isReceived = notifyUploadUeEvent();
            bundle = new Bundle();
            bundle.putBoolean("IS_RECEIVED", isReceived);
        }
        return bundle;
    }

    private boolean notifyUploadUeEvent() {
        final Context context = getContext();
        // Without a context no reporter can run, so the caller sees IS_RECEIVED as false.
        if (context == null) {
            Logger.warn("LauncherUeContentProvider", "notifyUploadUeEvent: upload data fail, not get context");
            return false;
        }

        // Runs the reporters off the calling thread so call returns quickly; they run in the
        // listed order.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver contentResolver = context.getContentResolver();
                    LauncherReporterUtils.reportDataOfLauncherInfo(contentResolver, context);
                    LauncherReporterUtils.reportWidgetInfo(contentResolver, context);
                    CardFolderReporter.reportCardFolderStateInfo(context);
                    LauncherReporterUtils.reportFolderStateInfo(context);
                    HomeMoreSettingsReporter.reportHorizontalBarSwitchStatus(context);
                    HomeMoreSettingsReporter.reportIconZoomSize(context);
                } catch (SQLException e) {
                    Logger.warn("LauncherUeContentProvider", "notifyUploadUeEvent: upload data fail");
                } catch (Exception e) {
                    Logger.warn("LauncherUeContentProvider", "notifyUploadUeEvent: upload data fail");
                }
            }
        });

        return true;
    }
}
