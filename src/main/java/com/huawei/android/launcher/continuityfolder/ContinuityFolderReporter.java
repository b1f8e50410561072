package com.huawei.android.launcher.continuityfolder;

import android.text.TextUtils;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.checkprotocol.CheckProtocolResult;
import com.huawei.hifolder.api.checkprotocol.CheckUserProtocol;
import com.huawei.hifolder.support.api.client.ResultCallback;

import java.util.Locale;

/**
 * continuity folder reporter
 *
 */
public class ContinuityFolderReporter {
    /**
     * Report delete continuity folder
     *
     * @param client The client interface to continuity
     * @param folderType The folder type
     * @param operation The folder operation
     */
    public static void reportDeleteContinuityFolder(HiFolderApiClient client, final String folderType,
                                                    final String operation) {
        // A null or empty folder type sends nothing, and no protocol check is made.
        if (TextUtils.isEmpty(folderType)) {
            return;
        }
        CheckUserProtocol.CHECK_PROTOCOL_API.checkUserProtocol(client)
            .setResultCallback(new ResultCallback<CheckProtocolResult>() {
                @Override
                public void onResult(CheckProtocolResult result) {
                    // The report is sent only from the asynchronous callback, and only when the
                    // result is non-null and isAgree() is true. A null result sends nothing.
                    if (result != null && result.isAgree()) {
                        Logger.info("ContinuityFolderReporter",
                            String.format(Locale.ENGLISH, "Report delete folder: %s, operation: %s", folderType,
                                operation));
                        LauncherReporter.reportData(Launcher.getLauncher(), 893,
                            "{\"folderType\":\"%s\", \"operation\":\"%s\"}", folderType, operation);
                    }
                }
            });
    }

    /**
     * Report long press hot app folder
     *
     * @param folderInfo The ItemInfo of continuity folder
     */
    public static void reportLongPressHotAppsFolder(ItemInfo folderInfo) {
        // Only FolderInfo items are reported. The instanceof test also rejects null.
        if (folderInfo == null || !(folderInfo instanceof FolderInfo)) {
            return;
        }
        // The folder type is looked up by appId. An appId missing from the map reports whatever
        // that lookup returns.
        String folderType = ContinuityFolderConstant.getFolderType().get(folderInfo.getAppId());
        LauncherReporter.reportData(Launcher.getLauncher(), 1155,
            "{\"folderType\":\"%s\"}", folderType);
        Logger.info("ContinuityFolderReporter",
            String.format(Locale.ENGLISH, "reportLongPressHotAppsFolder eventId: %s, folderType: %s",
                1155, folderType));
    }

    /**
     * Report uninstall continuity folder
     *
     * @param eventId The event id to report
     */
    public static void reportUninstallCloudFolderOpt(int eventId) {
        // Only the event id is sent. The payload is an empty string.
        LauncherReporter.reportData(Launcher.getLauncher(), eventId, "");
        Logger.info("ContinuityFolderReporter",
            String.format(Locale.ENGLISH, "reportUninstallCloudFolderOpt eventId: %s", eventId));
    }
}
