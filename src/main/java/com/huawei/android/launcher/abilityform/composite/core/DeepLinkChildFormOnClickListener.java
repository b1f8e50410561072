/*
 * Builds, once at construction, the Intent to open when a composite card's child form is tapped,
 * reading the deep-link package, direct-service data and shortcut id extras that DataConverter
 * puts on the child's Intent. onClick then starts that same Intent on every tap unless the
 * Launcher is in edit mode.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * deeplink点击类
 *
 */
public class DeepLinkChildFormOnClickListener implements View.OnClickListener {
    /**
     * Stays null when the constructor got a null context or intent; onClick then starts nothing.
     */
    private Intent mIntent;

    /**
     * 构造函数
     *
     * @param context  context
     * @param dlIntent dlIntent
     */
    public DeepLinkChildFormOnClickListener(Context context, Intent dlIntent) {
        // The context is only checked, not kept; starting uses the clicked view's own context.
        if (context == null) {
            return;
        }
        if (dlIntent == null) {
            return;
        }
        this.createIntent(dlIntent);
    }

    private void createIntent(Intent intent) {
        String deeplinkPkgName = IntentUtils.getIntentStringExtra(intent, "xiaoyi_deep_link_package_name", "");
        String directServiceData =
                IntentUtils.getIntentStringExtra(intent, "xiaoyi_deep_link_direct_service_data", "");
        String shortcutId = IntentUtils.getIntentStringExtra(intent, "directServiceShortcutId", "");

        // 无快捷方式 id 时按包名及 deeplink 跳转，否则按快捷方式跳转
        if (TextUtils.isEmpty(shortcutId)) {
            // The package limits resolution to the deep-link app; NEW_TASK with CLEAR_TASK starts
            // it in a fresh task, clearing any existing one.
            mIntent = new Intent();
            mIntent.setPackage(deeplinkPkgName);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            String msg = String.format(Locale.ENGLISH, "created deeplink intent pkg=%s", deeplinkPkgName);
            Logger.info("DeepLinkChildFormOnClickListener ", msg);

            // Without direct-service data the Intent carries only the package and flags, no data
            // URI.
            if (!TextUtils.isEmpty(directServiceData)) {
                mIntent.setData(Uri.parse(directServiceData));
            }
        } else {
            // The shortcut branch sends ACTION_MAIN with the deep shortcut category and the
            // shortcut id extra; the direct-service data is not used here.
            mIntent = new Intent(Intent.ACTION_MAIN);
            mIntent.setPackage(deeplinkPkgName);
            mIntent.addCategory("com.android.launcher3.DEEP_SHORTCUT");
            mIntent.putExtra("shortcut_id", shortcutId);

            String msg = String.format(Locale.ENGLISH, "created shortcut id intent pkg=%s,shortcut id=%s", deeplinkPkgName,
                    shortcutId);
            Logger.info("DeepLinkChildFormOnClickListener ", msg);
        }
    }

    @Override
    public void onClick(View view) {
        LauncherModel.Callbacks callbacks = Launcher.getLauncher();
        // In edit mode taps are ignored entirely, including the host-view call below.
        if (callbacks != null && callbacks.isInEditMode()) {
            Logger.info("DeepLinkChildFormOnClickListener ", "launcher is in EditMode");
            return;
        }
        Logger.info("DeepLinkChildFormOnClickListener ", "child form clicked, intent=" + mIntent);

        // The host view is marked before the null check, so it is set even when nothing is
        // started.
        ExitAppAnimationManager.getInstance().setHostView(true);
        if (mIntent == null) {
            return;
        }
        // view.getTag() is passed along with the Intent to the start helper.
        ActivityUtil.startActivitySafely(view.getContext(), view, mIntent, view.getTag());
    }
}
