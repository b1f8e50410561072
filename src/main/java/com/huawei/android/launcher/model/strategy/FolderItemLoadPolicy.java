/*
 * Builds a FolderInfo from a folder row. It finds or creates the folder object, copies title,
 * intent, use count and position from the cursor, and may then rewrite the title into a localized
 * default name. A cloud app id is read only when the cloud folder or continuity folder feature is
 * on, and it is stored on the folder only when non-empty. Titles that hold the default-name marker
 * or "++++" are flagged as multi-language.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.newsimpleui.NewSimpleLauncher;
import com.huawei.android.launcher.settings.ConfigSettings;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.system.LocaleUtil;

/**
 * folder strategy to load item
 */
public class FolderItemLoadPolicy extends BaseFolderItemLoadPolicy {

    public FolderItemLoadPolicy(Context context, LoaderCursor loaderCursor, BgDataModel bgDataModel,
        LoaderTask loaderTask, ItemInfo[][][] occupies) {
        super(context, loaderCursor, bgDataModel, loaderTask, occupies);
    }

    @Override
    public FolderInfo buildItemInfo() {
        // With both features off, appId stays null, so the folder is found or created without a
        // cloud id.
        String appId = (ConfigSettings.isCloudFolderEnabled()
            || Settings.isContinuityFolderEnabled())
            ? mLoaderCursor.getAppId() : null;

        FolderInfo folderInfo;
        // With a data model, the folder is looked up or created by the row id rather than built
        // fresh.
        if (mBgDataModel != null) {
            folderInfo = CloudFolderUtil.findOrCreateFolderInfo(mContext, appId, mLoaderCursor.getId(),
                2);
        } else {
            folderInfo = CloudFolderUtil.createFolderInfo(mContext, appId,
                2);
        }
        if (!TextUtils.isEmpty(appId)) {
            folderInfo.setAppId(appId);
        }
        String title = mLoaderCursor.getTitle();
        folderInfo.setTitle(title);
        folderInfo.setDbTitle(title);
        // Reset to false here; setTitleIfNeed sets it back to true only for marker titles.
        folderInfo.setIsTitleSupportMutiLang(false);
        // A row whose intent does not parse gets an empty Intent, so setIntent never receives
        // null.
        Intent intent = mLoaderCursor.parseIntent(mLoaderCursor.getIntentDescription()) == null ? new Intent()
            : mLoaderCursor.parseIntent(mLoaderCursor.getIntentDescription());
        folderInfo.setIntent(intent);
        // use_count falls back to 0 when the extra is absent.
        int useCount = IntentUtils.getIntentIntExtra(mLoaderCursor.parseIntent(mLoaderCursor.getIntentDescription()),
            "use_count", 0);
        folderInfo.setUseCount(useCount);
        if (folderInfo.getTitle() != null && folderInfo.getTitle().toString().contains(
            "@string/folder_other_apps")) {
            // On launcher type 5, finding the other-apps resource title clears the first-add flag.
            if (Settings.getLauncherType() == 5) {
                NewSimpleLauncher.setIsFirstAddOtherFolder(false);
            }
        }
        setTitleIfNeed(folderInfo, mLoaderCursor.getTitle(), mLoaderCursor.getIsNewInstalled());
        folderInfo.setId(mLoaderCursor.getId()).setContainer(mLoaderCursor.getContainer());
        folderInfo.setScreenId(mLoaderCursor.getScreenId())
                .setCellX(mLoaderCursor.getCellX())
                .setCellY(mLoaderCursor.getCellY());
        return folderInfo;
    }

    private void setTitleIfNeed(FolderInfo folderInffo, String title, int isNewInstalled) {
        // Rows with isNewInstalled equal to 2 keep their stored title untouched. The same applies
        // to a null folder or an empty title.
        if (isNewInstalled == 2) {
            return;
        }
        if (folderInffo == null || TextUtils.isEmpty(title)) {
            return;
        }

        // For "folder_title=3", the text left after removing the marker is parsed as the default
        // name index. The shown title becomes the default folder name, a space, and the locale
        // form of the digits found in the title. If no number is found, the title ends with a bare
        // space.
        if (title.contains("folder_title=")) {
            StringBuilder newTitleBuilder = new StringBuilder(8);
            String folderName = mContext.getString(R.string.default_folder_name);
            String title1 = DataProcessUtil.getNumbers(title);
            String localeNumber = title1 == null ? "" : LocaleUtil.getLocaleNumber(DataProcessUtil.string2Int(title1));
            title1 = newTitleBuilder.append(folderName).append(" ").append(localeNumber).toString();
            folderInffo.setTitle(title.replace(title, title1));

            int defaultNameIndex = DataProcessUtil.string2Integer(title.replace("folder_title=", ""));
            folderInffo.setDefaultNameIndex(defaultNameIndex);  //set default folder name index

            folderInffo.setIsTitleSupportMutiLang(true);
        } else if (title.contains("++++")) {
            folderInffo.setTitle(getRealFolderName(title));
            folderInffo.setIsTitleSupportMutiLang(true);
        }
    }
}
