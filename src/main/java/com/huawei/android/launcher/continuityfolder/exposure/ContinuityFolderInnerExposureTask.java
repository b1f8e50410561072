/*
 * Builds an exposure record for one page of a continuity folder. Its category is "10" followed by
 * the folder's appId, and its type is "bigFolderInner" for live-card folders or "smallFolder"
 * otherwise. Each item's time is the time elapsed from the begin timestamp to the moment
 * getExposeData runs. An empty string is returned for a non-continuity folder, the wrong workspace
 * type, an empty page or no reportable items.
 */
package com.huawei.android.launcher.continuityfolder.exposure;

import android.view.View;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderWorkspace;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContinuityFolderInnerExposureTask extends AbsExposureTask {
    private static final String EXPOSURE_FOLDER_TAG = "ContinuityFolderInnerExposureTask";

    private static final long EXPOSURE_STAY_TIME = 1000L;

    private static final int EXPOSURE_RATIO_FAILED = -1;

    private static final int EXPOSURE_RATIO_SUCCESS = 100;

    private FolderInfo mFolderInfo;

    private FolderWorkspace mFolderWorkspace;

    private int mPageIndex;

    /**
     * Start timestamp in milliseconds; getExposureTime measures from it.
     */
    private long mBeginExposureTime;

    public ContinuityFolderInnerExposureTask(FolderInfo folderInfo, int pageIndex, FolderWorkspace folderWorkspace, long beginExposureTime) {
        mFolderWorkspace = folderWorkspace;
        mFolderInfo = folderInfo;
        mPageIndex = pageIndex;
        mBeginExposureTime = beginExposureTime;
    }

    @Override
    protected String getExposeData() {
        if (!CloudFolderUtil.isContinuityFolder(mFolderInfo)) {
            return "";
        }
        // A ContinuityFolderWorkspace is required because setViewKeyListener is called on each
        // reported view.
        if (!(mFolderWorkspace instanceof ContinuityFolderWorkspace)) {
            return "";
        }
        ContinuityFolderWorkspace workspace = (ContinuityFolderWorkspace) mFolderWorkspace;
        List<View> viewList = workspace.getItemsInFolderPage(mPageIndex, false, true);
        int size = viewList.size();
        if (size <= 0) {
            return "";
        }
        Logger.ii(EXPOSURE_FOLDER_TAG, "continuity app start exposeData pageIndex " + mPageIndex);
        // Overwrites the inherited category on every call. Example: appId "abc" gives "10abc".
        mCat = "10" + mFolderInfo.getAppId();
        List<ExposureItemDetail> itemDetails = new ArrayList<>(size);
        // Unlike the first-page card task, no limit applies; every view on the page is examined.
        for (View view : viewList) {
            if (!(view.getTag() instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) view.getTag();
            if ((shortcutInfo.getItemType() == 0
                    || shortcutInfo.getItemType() == 6)) {
                continue;
            }
            workspace.setViewKeyListener(view);
            ExposureItemDetail itemDetail = new ExposureItemDetail();
            itemDetail.setAppId(shortcutInfo.getAppId());
            // Example: begin at 10,000 and run at 10,600 gives 600 ms, so area is -1.
            if (getExposureTime() < EXPOSURE_STAY_TIME) {
                itemDetail.setArea(EXPOSURE_RATIO_FAILED);
            } else {
                itemDetail.setArea(EXPOSURE_RATIO_SUCCESS);
            }
            itemDetail.setTime(getExposureTime());
            itemDetails.add(itemDetail);
        }
        // Returns an empty string when every view was skipped, so no record with an empty item
        // list is produced.
        if (itemDetails.isEmpty()) {
            return "";
        }
        ExposureDataBean exposureDataBean = new ExposureDataBean(mCat, getExposureType());
        exposureDataBean.setExposureData(itemDetails);
        String contBookAppData = exposureDataBean.toJsonString();
        Logger.ii(EXPOSURE_FOLDER_TAG, "continuityApp exposure data = " + contBookAppData);
        return contBookAppData;
    }

    private String getExposureType() {
        if (CloudFolderUtil.isLiveCardFolder(mFolderInfo)) {
            return "bigFolderInner";
        }
        return "smallFolder";
    }

    /**
     * Elapsed milliseconds since mBeginExposureTime, read from the clock at each call.
     */
    private long getExposureTime() {
        return System.currentTimeMillis() - mBeginExposureTime;
    }
}
