/*
 * Builds one exposure record, of type "bigFolderOuter", for items on the first page of a
 * continuity folder. The category and a fixed exposure duration are supplied at construction.
 * getExposeData overrides the AbsExposureTask method and returns an empty string when there is
 * nothing to report.
 */
package com.huawei.android.launcher.continuityfolder.exposure;

import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContinuityCardFolderExposureTask extends AbsExposureTask {
    private static final String EXPOSURE_FOLDER_TAG = "ContinuityCardFolderExposureTask ";

    /**
     * An item whose exposure time is below 1000 ms gets area -1; anything else gets 100.
     */
    private static final long EXPOSURE_STAY_TIME = 1000L;

    private static final int EXPOSURE_RATIO_FAILED = -1;

    private static final int EXPOSURE_RATIO_SUCCESS = 100;

    private FolderInfo mFolderInfo;

    private final int mLimit;

    private final FolderWorkspace mWorkspace;

    /**
     * Stored as each item's time and compared with EXPOSURE_STAY_TIME.
     */
    private final long mExposureTime;

    /**
     * Delegates keys to ProductivityDeskFocusHelper. It is attached only to reported views, and
     * only when the productivity dock is enabled.
     */
    private final View.OnKeyListener mKeyListener = (view, keyCode, event) -> {
        return ProductivityDeskFocusHelper.handleFolderKeyEvent(view, keyCode, event);
    };

    public ContinuityCardFolderExposureTask(FolderWorkspace workspace, FolderInfo folderInfo, int limit, String cat,
            long time) {
        mWorkspace = workspace;
        mLimit = limit;
        // mCat is inherited from AbsExposureTask.
        mCat = cat;
        mFolderInfo = folderInfo;
        mExposureTime = time;
    }

    @Override
    protected String getExposeData() {
        return getAppListDisplayMessage(mWorkspace, mFolderInfo, mLimit, mCat);
    }

    private String getAppListDisplayMessage(FolderWorkspace workspace, FolderInfo folderInfo, int limit, String cat) {
        // Returns an empty string when the workspace is null, the category is empty, or the folder
        // is not a continuity folder.
        if (workspace == null || TextUtils.isEmpty(cat) || !CloudFolderUtil.isContinuityFolder(folderInfo)) {
            return "";
        }

        int currentPageIndex = 0; // exposure only for the first page
        List<View> viewList = workspace.getItemsInFolderPage(currentPageIndex, false, true);
        if (CollectionUtil.isListEmpty(viewList)) {
            return "";
        }

        Logger.info(EXPOSURE_FOLDER_TAG, "continuity folder start exposeData!");
        // Example: with 12 views and a limit of 8, only the first 8 views are examined, and
        // skipped views still count toward the limit.
        int size = Math.min(viewList.size(), limit);
        List<ExposureItemDetail> exposureItemDetailList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            View view = viewList.get(i);
            if (!(view.getTag() instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) view.getTag();
            // Item types 0 and 6 are left out of the report.
            if ((shortcutInfo.getItemType() == 0
                    || shortcutInfo.getItemType() == 6)) {
                continue;
            }
            if (Settings.isProductivityDockEnable()) {
                view.setOnKeyListener(mKeyListener);
            }
            ExposureItemDetail itemDetail = new ExposureItemDetail();
            itemDetail.setAppId(shortcutInfo.getAppId());
            itemDetail.setTime(mExposureTime);
            // Example: a time of 800 gives area -1; a time of 1000 gives area 100.
            if (mExposureTime < EXPOSURE_STAY_TIME) {
                itemDetail.setArea(EXPOSURE_RATIO_FAILED);
            } else {
                itemDetail.setArea(EXPOSURE_RATIO_SUCCESS);
            }
            exposureItemDetailList.add(itemDetail);
        }
        // Even if every view was skipped, a record with an empty item list is still returned.
        ExposureDataBean exposureDataBean = new ExposureDataBean(cat, "bigFolderOuter");
        exposureDataBean.setExposureData(exposureItemDetailList);
        return exposureDataBean.toJsonString();
    }
}
