/*
 * Trampoline activity that launches a local app result chosen in global search and then finishes.
 * The incoming intent carries an intent URI in EXTRA_SHORTCUT_INTENT; that intent's "intent" extra
 * holds the URI of the real target, and its "user", "itemType" and "isDisable" extras describe the
 * shortcut. Any missing or unparsable layer ends the activity without launching.
 */
package com.huawei.android.launcher.globalsearch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.UserInfoCache;

import java.net.URISyntaxException;
import java.util.Locale;

public class SearchLocalAppsActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }
        Logger.info("SearchLocalAppsActivity ", "getIntent:" + IntentUtils.getIntentToUri(getIntent(), 0, ""));
        // First layer: a URI string that is parsed into the intent carrying the shortcut extras.
        String extraString =
            IntentUtils.getIntentStringExtra(getIntent(), Intent.EXTRA_SHORTCUT_INTENT, "");
        if (TextUtils.isEmpty(extraString)) {
            Logger.err("SearchLocalAppsActivity ", "EXTRA_SHORTCUT_INTENT is empty!");
            finish();
            return;
        }
        Intent retainIntentData;
        try {
            retainIntentData = Intent.parseUri(extraString, 0);
        } catch (URISyntaxException e) {
            Logger.err("SearchLocalAppsActivity ", "EXTRA_SHORTCUT_INTENT is inValid = " + extraString);
            finish();
            return;
        }
        if (retainIntentData == null) {
            Logger.err("SearchLocalAppsActivity ", "data is null!");
            finish();
            return;
        }
        // Second layer: the target activity's own intent URI, nested in the first.
        String getIntentString = IntentUtils.getIntentStringExtra(retainIntentData, "intent", "");
        if (TextUtils.isEmpty(getIntentString)) {
            Logger.err("SearchLocalAppsActivity ", "getStringExtra is empty!");
            finish();
            return;
        }

        Intent targetIntent;
        try {
            targetIntent = Intent.parseUri(getIntentString, 0);
        } catch (URISyntaxException e) {
            Logger.err("SearchLocalAppsActivity ", "getStringExtra is inValid =" + getIntentString);
            finish();
            return;
        }

        if (targetIntent == null) {
            Logger.err("SearchLocalAppsActivity ", "targetIntent is null!");
            finish();
            return;
        }
        // Clearing the selector and URI-grant flags means the parsed intent resolves by its own
        // fields and passes no URI permissions to the started activity.
        targetIntent.setSelector(null);
        targetIntent.setFlags(targetIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        // A target that resolves to a non-exported activity is refused.
        if (!isExportedTarget(targetIntent)) {
            Logger.err("SearchLocalAppsActivity ", "targetIntent is not exported!");
            finish();
            return;
        }
        // Tags the launch so the target can see it came from a local search.
        targetIntent.putExtra("startFromLauncher", "searchLocal");
        startGlobalSearchActivity(targetIntent, retainIntentData);
    }

    @Override
    protected void onPause() {
        // The activity finishes as soon as it leaves the foreground, including after starting the
        // target.
        super.onPause();
        finishLocalActivity();
    }

    /**
     * Returns true when there is no package manager or the intent resolves to nothing, so only a
     * resolved, non-exported activity blocks the launch.
     */
    private boolean isExportedTarget(Intent intent) {
        PackageManager packageManager = getPackageManager();
        if (packageManager == null) {
            return true;
        }
        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return true;
        }
        return resolveInfo.activityInfo.exported;
    }

    private void startGlobalSearchActivity(Intent targetIntent, Intent retainIntent) {
        ShortcutInfo shortcut = new ShortcutInfo();
        shortcut.mIntent = targetIntent;

        // Missing "user" falls back to the current user id, which UserInfoCache maps to a user
        // handle.
        int intentIntExtra = IntentUtils.getIntentIntExtra(retainIntent, "user", UserHandleCompat.getCurrentUserId());
        shortcut.setUser(UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(intentIntExtra)));
        // Missing itemType and isDisable default to 0.
        int itemType = IntentUtils.getIntentIntExtra(retainIntent, "itemType", 0);
        shortcut.setItemType(itemType);
        int isDisable = IntentUtils.getIntentIntExtra(retainIntent, "isDisable", 0);
        shortcut.setShortcutDisabled(isDisable);
        Logger.info("SearchLocalAppsActivity ", String.format(Locale.ENGLISH,
                "user:%s,itemType:%d,isDisable:%d,targetIntent:%s", shortcut.getUser(), itemType, isDisable,
                targetIntent));
        // The running Launcher is preferred as the starting context; otherwise the active
        // application instance is used.
        if (Launcher.getLauncher() != null) {
            ActivityUtil.startActivitySafely(Launcher.getLauncher(), null, targetIntent, shortcut);
        } else {
            ActivityUtil.startActivitySafely(LauncherApplication.getActiveInstance(), null, targetIntent, shortcut);
        }
        finishLocalActivity();
    }

    /**
     * Skips finish when the activity is already finishing, since both onPause and
     * startGlobalSearchActivity call this.
     */
    public void finishLocalActivity() {
        if (isFinishing()) {
            return;
        }
        finish();
    }
}
