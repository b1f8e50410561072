/*
 * Catches the first resumed activity after a tap from a widget, or any activity while the launcher
 * is in edit mode. It reports the split-screen click and records its package as the one to centre
 * for the exit animation. It then unregisters the widget notifier held by ExitAppAnimationManager.
 */
package com.huawei.android.launcher.exitapp;

import android.content.ComponentName;
import android.os.Bundle;

import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.oscarwindow.OscarWindowReporter;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

public class HwActivityNotifierForWidget extends IHwActivityNotifierEx {
    @Override
    public void call(Bundle bundle) {
        ComponentName componentName = null;
        String state = null;
        // Parcel reading can throw on bad data. The exception is logged and both values stay null,
        // which leads to the early return below.
        try {
            if (bundle != null) {
                componentName = bundle.getParcelable("comp");
                state = bundle.getString("state");
            }
        } catch (Exception e) {
            Logger.info("HwActivityNotifierForWidget", "call Exception");
        }
        Logger.info("HwActivityNotifierForWidget",
                String.format(Locale.ENGLISH, "call(), componentName=%s state=%s", componentName, state));
        Launcher launcher = Launcher.getLauncher();
        // Goes on only with a component, and only when the state is "onResume" or the launcher is
        // in edit mode. Any other state, such as a pause, is ignored.
        if (componentName == null || !("onResume".equals(state)
                || (launcher != null && launcher.isInEditMode()))) {
            Logger.err("HwActivityNotifierForWidget", "componentName is null or state error.");
            return;
        }

        if (launcher != null) {
            OscarWindowReporter.reportSplitScreenClickApp(launcher, componentName.getPackageName());
        }

        ExitAppAnimationManager instance = ExitAppAnimationManager.getInstance();
        instance.set2CenterOfScreenPackageName(componentName.getPackageName());
        // The notifier is unregistered only after a match has been recorded, so events that fail
        // the check leave it listening.
        HwActivityNotifierForWidget notifier = instance.getHwActivityNotifierForWidget();
        if (notifier != null) {
            ActivityUtil.unregisterHwActivityNotifier(notifier);
        }
    }
}
