package com.huawei.android.launcher.continuityfolder;

import android.content.Context;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.hifolder.CloudManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;

/*
 * Class reporting the continuity folder exchange bi data.
 */
public class ContinuityFolderExchangeEventUtil {
    /**
     *  Persistent bi data when cardFolder exchange to FolderIcon.
     *
     * @param item the item need to be persistent.
     */
    public static void cardFolder2FolderIconEvent(ItemInfo item) {
        if (item == null) {
            return;
        }
        ContinuityFolderExchangeEventInfo info = new ContinuityFolderExchangeEventInfo();
        // Event 16 is recorded for any item. Unlike folderIcon2CardFolderEvent, there is no live
        // folder check.
        info.setEventType(16);
        info.setAppId(item.getAppId());
        info.setFolderExchangeTime(System.currentTimeMillis());
        ContinuityFolderSpUtil.saveFolderBiData(LauncherApplication.getActiveInstance(), info);
    }

    /**
     *  Persistent bi data when FolderIcon exchange to cardFolder.
     *
     * @param item the item need to be persistent.
     */
    public static void folderIcon2CardFolderEvent(ItemInfo item) {
        if (item == null) {
            return;
        }
        // Only live folders record event 15.
        if (!CloudFolderUtil.isLiveFolder(item)) {
            return;
        }
        ContinuityFolderExchangeEventInfo info = new ContinuityFolderExchangeEventInfo();
        info.setEventType(15);
        info.setAppId(item.getAppId());
        info.setFolderExchangeTime(System.currentTimeMillis());
        ContinuityFolderSpUtil.saveFolderBiData(LauncherApplication.getActiveInstance(), info);
    }

    /**
     *  send bi report.
     */
    public static void reportFolderExchangeEventData() {
        List<ContinuityFolderExchangeEventInfo> infos = ContinuityFolderSpUtil
            .getFolderBiData(LauncherApplication.getActiveInstance());
        // Stored events remain until reported. A null or empty list leaves storage untouched.
        if (infos != null && infos.size() > 0) {
            for (ContinuityFolderExchangeEventInfo info : infos) {
                CloudManager.getInstance(LauncherApplication.getActiveInstance()).reportEvent(info.getEventType(),
                    info.getAppId(), info.getFolderExchangeTime() + "");
            }
            // Storage is cleared only after every event was sent. If reportEvent throws, all
            // events stay stored, and those already sent are sent again on the next call.
            ContinuityFolderSpUtil.clearFolderBiData(LauncherApplication.getActiveInstance());
        }
    }

    /**
     * Send bi report when open continuity folder.
     *
     * @param context  the context.
     * @param item  the item need to be persistent.
     */
    public static void reportFolderOpenEventData(Context context, ItemInfo item) {
        if (context == null || item == null) {
            return;
        }
        // The card folder check runs first, so an item matching both checks reports 18.
        if (CloudFolderUtil.isLiveCardFolder(item)) {
            CloudManager.getInstance(context).reportEvent(18, item.getAppId(), "");
        } else if (CloudFolderUtil.isLiveFolder(item)) {
            CloudManager.getInstance(context).reportEvent(19, item.getAppId(), "");
        } else {
            Logger.ii(ContinuityFolderExchangeEventUtil.class.getSimpleName(),
                String.format(Locale.ENGLISH, "reportFolderOpenEventData appid: %s", item.getAppId()));
        }
    }
}
