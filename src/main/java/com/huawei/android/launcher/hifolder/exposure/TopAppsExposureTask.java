/*
 * Builds the exposure report for a folder's top apps. getExposeData puts the category, a folder
 * type and the given item list into an ExposureDataBean, turns it into JSON, logs the list size
 * and the payload, and returns the string. The type is "bigFolderInner" when CloudFolderUtil
 * reports a live card folder, otherwise "smallFolder".
 */
package com.huawei.android.launcher.hifolder.exposure;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.exposure.AbsExposureTask;
import com.huawei.android.launcher.continuityfolder.exposure.ExposureDataBean;
import com.huawei.android.launcher.continuityfolder.exposure.ExposureItemDetail;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

public class TopAppsExposureTask extends AbsExposureTask {
    private String mCat;

    private FolderInfo mFolderInfo;

    /**
     * Stored by reference in the constructor, so any change the caller makes to the list before
     * getExposeData runs shows up in the report.
     */
    private List<ExposureItemDetail> mExposureDataList;

    public TopAppsExposureTask(FolderInfo folderInfo, String cat, List<ExposureItemDetail> exposureDataList) {
        mFolderInfo = folderInfo;
        mCat = cat;
        mExposureDataList = exposureDataList;
    }

    @Override
    protected String getExposeData() {
        return getAppDisplayMessage();
    }

    private String getAppDisplayMessage() {
        ExposureDataBean exposureData = new ExposureDataBean(mCat, getExposureType());
        exposureData.setExposureData(mExposureDataList);
        String exposureEvent = exposureData.toJsonString();
        // The list must be non-null by this point, because size() is called on it for the log.
        Logger.ii("TopAppsExposureTask", "TopApps exposure size "
                + mExposureDataList.size()
                + " data " + exposureEvent);
        return exposureEvent;
    }

    private String getExposureType() {
        String exposureType = "smallFolder";
        if (CloudFolderUtil.isLiveCardFolder(mFolderInfo)) {
            exposureType = "bigFolderInner";
        }
        return exposureType;
    }
}
