/*
 * Relays a launch request to the PC home launcher and then finishes without showing any UI. The
 * incoming intent carries EXTRA_SHORTCUT_INTENT as a URI string, which parses to an intent whose
 * "intent" extra is a second URI string naming the real target. The target has its selector and
 * URI grant flags cleared and must pass isExportedTarget. startGlobalSearchActivity then builds a
 * ShortcutInfo from the outer intent's extras and starts the target through
 * PcUtils.startActivitySafely. Each failed step logs and finishes early.
 */
package com.huawei.android.launcher.productive.hisearch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.UserInfoCache;

import java.net.URISyntaxException;

public class PcSearchLocalAppsActivity extends Activity {
    private static final String TAG = "PcSearchLocalAppsActivity ";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        // Stops unless PcUtils says the PC home launcher can launch now, since the final start
        // goes through that launcher.
        if (!PcUtils.isPcHomeLauncherCanLaunching(launcher)) {
            Logger.err(TAG, "Sorry, PcSearchLocalAppsActivity Not In Correct Work Mode!");
            finish();
            return;
        }
        Intent sourceIntent = getIntent();
        if (sourceIntent == null) {
            Logger.err(TAG, "sourceIntent is null!");
            finish();
            return;
        }
        Logger.info(TAG, "getIntent:" + IntentUtils.getIntentToUri(sourceIntent, 0, ""));
        final String extraShortcutIntent = Intent.EXTRA_SHORTCUT_INTENT;
        final String key = "";
        // The empty default makes a missing extra fail the TextUtils.isEmpty check below, just as
        // an empty one does.
        String searchIntent = IntentUtils.getIntentStringExtra(sourceIntent, extraShortcutIntent, key);
        if (TextUtils.isEmpty(searchIntent)) {
            Logger.err("PcSearchLocalAppsActivity EXTRA_SHORTCUT_INTENT is empty!");
            finish();
            return;
        }
        Intent data;
        try {
            data = Intent.parseUri(searchIntent, 0);
        } catch (URISyntaxException urie) {
            Logger.err("PcSearchLocalAppsActivity EXTRA_SHORTCUT_INTENT is inValid = " + searchIntent);
            finish();
            return;
        }
        if (data == null) {
            Logger.err("PcSearchLocalAppsActivity data is null!");
            finish();
            return;
        }
        final String mKeyApplicationIntent = "intent";
        String action = IntentUtils.getIntentStringExtra(data, mKeyApplicationIntent, key);
        if (TextUtils.isEmpty(action)) {
            Logger.err("PcSearchLocalAppsActivity getStringExtra is empty!");
            finish();
            return;
        }
        Intent targetIntent;
        try {
            targetIntent = Intent.parseUri(action, 0);
        } catch (URISyntaxException e) {
            Logger.err("PcSearchLocalAppsActivity getStringExtra is inValid =" + action);
            finish();
            return;
        }
        if (targetIntent == null) {
            Logger.err("PcSearchLocalAppsActivity targetIntent is null!");
            finish();
            return;
        }
        // Clearing the selector makes the launch use the target intent itself and not a
        // substitute. Masking out the grant flags keeps the relayed intent from passing on URI
        // permissions.
        targetIntent.setSelector(null);
        targetIntent.setFlags(targetIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        if (!isExportedTarget(targetIntent)) {
            Logger.err("PcSearchLocalAppsActivity targetIntent is not exported!");
            finish();
            return;
        }
        startGlobalSearchActivity(targetIntent, data);
        finish();
    }

    /**
     * Resolves the target with the package manager. When nothing resolves the check returns true
     * and the launch is left to startActivitySafely; otherwise the resolved activity must be
     * exported.
     */
    private boolean isExportedTarget(Intent targetIntent) {
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(targetIntent, 0);
        if (resolveInfo == null) {
            return true;
        }
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        return activityInfo != null && activityInfo.exported;
    }

    private void startGlobalSearchActivity(Intent targetIntent, Intent data) {
        ShortcutInfo info = new ShortcutInfo();
        info.mIntent = targetIntent;

        // These extras are read from the outer data intent, not the target: user defaults to the
        // current user id, and itemType and isDisable default to 0.
        int user = IntentUtils.getIntentIntExtra(data, "user", UserHandleCompat.getCurrentUserId());
        info.setUser(UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(user)));

        int itemType = IntentUtils.getIntentIntExtra(data, "itemType", 0);
        info.setItemType(itemType);

        int isDisable = IntentUtils.getIntentIntExtra(data, "isDisable", 0);
        info.setShortcutDisabled(isDisable);
        Logger.info(TAG, "user:" + info.getUser() + ",itemType:" + itemType + ","
                + "isDisable:" + isDisable + ",targetIntent:" + targetIntent);
        PcUtils.startActivitySafely(PcHomeLauncher.getLauncher(), null, targetIntent, info, -1);
    }
}
