package com.huawei.android.launcher;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;

import com.huawei.android.launcher.compat.PinItemRequestCompat;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.Logger;

/**
 * Started by the system when another app asks to pin a shortcut (request type 1) or a widget
 * (type 2) to the home screen. The request is kept in PinRequestManager, which accepts it once the
 * item is on the home screen, and the item is handed to InstallShortcutReceiver. Shows nothing.
 */
public class PinItemConfirmActivity extends Activity {
    private static final String TAG = "PinItemConfirmActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PinItemRequestCompat request = PinItemRequestCompat.getPinItemRequest(getIntent());
        if (request == null || !request.isValid()) {
            Logger.warn(TAG, "no valid pin request");
        } else if (request.getRequestType() == 1 && request.getShortcutInfo() != null) {
            PinRequestManager.setRequestAndOptions(request, null);
            InstallShortcutReceiver.queueShortcut(this, new ShortcutInfoCompat(request.getShortcutInfo()), false);
        } else if (request.getRequestType() == 2 && Launcher.getLauncher() != null) {
            AppWidgetProviderInfo info = request.getAppWidgetProviderInfo(this);
            if (info != null) {
                // the widget id goes into these options when the home binds it (PinRequestManager.acceptWidget)
                PinRequestManager.setRequestAndOptions(request, new Bundle());
                InstallShortcutReceiver.queueWidget(this, new LauncherAppWidgetProviderInfo(Launcher.getLauncher(), info));
            }
        }
        finish();
    }
}
