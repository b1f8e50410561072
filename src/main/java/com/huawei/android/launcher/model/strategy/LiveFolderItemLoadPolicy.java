/*
 * Turns one live-folder row from the loader cursor into a FolderInfo, after an MDM check that can
 * reject the row outright. buildItemInfo reads the app id only when cloud or continuity folders
 * are enabled. It then either finds or creates the folder through CloudFolderUtil, depending on
 * whether a background data model is present. Next it settles the title, intent and use count, and
 * finally copies the id and grid position from the cursor.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderConstant;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderInfo;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.MdmManager;

import java.util.Locale;

/**
 * LiveFolderItemLoadPolicy.
 *
 */
public class LiveFolderItemLoadPolicy extends BaseFolderItemLoadPolicy {
    private static final String TAG = "LiveFolderItemLoadPolicy";

    public LiveFolderItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
                                    LoaderTask loaderTask, ItemInfo[][][] hotseatItemsOfScreen) {
        super(context, loaderCursor, bgDataModel, loaderTask, hotseatItemsOfScreen);
    }

    @Override
    public boolean checkItemAvailability() {
        // When MDM disables cloud folders and the launcher type is 1, the row is rejected here; in
        // every other case the base class checks decide.
        if (MdmManager.getInstance().isCloudFoldersDisabled() && Settings.getLauncherType() == 1) {
            Logger.info(TAG, "Cloud Folder is disabled for MDM.");
            return false;
        }
        return super.checkItemAvailability();
    }

    @Override
    public FolderInfo buildItemInfo() {
        long id = mLoaderCursor.getId();
        String appId = null;
        // When neither feature is enabled, appId stays null and is passed as null to
        // CloudFolderUtil and to setAppId.
        if (ConfigSettings.isCloudFolderEnabled() || Settings.isContinuityFolderEnabled()) {
            appId = mLoaderCursor.getAppId();
        }
        FolderInfo folder = null;
        // With a background model the folder is looked up or created by the row id; without one, a
        // new folder is built from the app id alone.
        boolean isFolderItem = mBgDataModel != null;
        if (isFolderItem) {
            folder = CloudFolderUtil.findOrCreateFolderInfo(mContext, appId, id, 3);
        } else {
            folder = CloudFolderUtil.createFolderInfo(mContext, appId, 3);
        }
        String titleInDataBase = mLoaderCursor.getTitle();
        String title = String.format(Locale.ENGLISH, "loadHotseatAndDesktop load live folder:%s", folder.getTitle());
        Logger.info(TAG, title);
        // An empty stored title on a continuity folder is replaced by the title that
        // CloudFolderUtil gives for the tag mapped from appId.
        if (TextUtils.isEmpty(titleInDataBase) && folder instanceof ContinuityFolderInfo) {
            // Unified folder name
            String tag = ContinuityFolderConstant.getStringTagById(appId);
            titleInDataBase = CloudFolderUtil.getContinuityFolderTitleByTag(mContext, tag);
        }
        folder.setTitle(titleInDataBase);
        folder.setDbTitle(titleInDataBase);
        folder.setIsTitleSupportMutiLang(false);

        // The stored intent description is parsed, and an empty Intent is used when parsing yields
        // null, so the folder always gets a non-null intent.
        Intent intent = mLoaderCursor.parseIntent(mLoaderCursor.getIntentDescription()) == null ? new Intent()
            : mLoaderCursor.parseIntent(mLoaderCursor.getIntentDescription());
        folder.setIntent(intent);

        // The description is parsed again to read the use_count extra, with 0 as the default.
        int count = IntentUtils.getIntentIntExtra(mLoaderCursor.parseIntent(mLoaderCursor.getIntentDescription()),
            "use_count", 0);
        folder.setUseCount(count);

        // The multi-language handling is skipped only when getIsNewInstalled returns 2. Because
        // setDbTitle already ran, a stored title containing "++++" keeps its raw form as the
        // database title, while the shown title becomes the result of getRealFolderName.
        boolean notNewInstallFolder = mLoaderCursor.getIsNewInstalled() != 2;
        if (notNewInstallFolder) {
            if (titleInDataBase != null && titleInDataBase.contains("++++")) {
                folder.setTitle(getRealFolderName(titleInDataBase));
                folder.setIsTitleSupportMutiLang(true);
            }
        }

        folder.setId(id).setContainer(mLoaderCursor.getContainer()).setScreenId(mLoaderCursor.getScreenId());
        folder.setCellX(mLoaderCursor.getCellX()).setCellY(mLoaderCursor.getCellY());
        folder.setAppId(appId);
        return folder;
    }
}
