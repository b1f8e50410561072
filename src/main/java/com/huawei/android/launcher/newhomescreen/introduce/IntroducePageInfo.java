/*
 * Holds the data for one introduce page: a video name that IntroduceVedioView resolves through
 * NewHomeScreenUtil.getFilePath, plus title and content string resource ids, all fixed by the
 * constructor.
 */
package com.huawei.android.launcher.newhomescreen.introduce;

public class IntroducePageInfo {
    private String mPageViedo;
    private int mPageTitleId;
    private int mPageContentId;

    public IntroducePageInfo(String pageViedo, int pageTitleId, int pageContentId) {
        mPageViedo = pageViedo;
        mPageTitleId = pageTitleId;
        mPageContentId = pageContentId;
    }

    public String getPageVideo() {
        return mPageViedo;
    }

    public int getPageTitleId() {
        return mPageTitleId;
    }

    public int getPageContentId() {
        return mPageContentId;
    }
}
