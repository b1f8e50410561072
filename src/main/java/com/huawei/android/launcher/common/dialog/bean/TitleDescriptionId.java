package com.huawei.android.launcher.common.dialog.bean;

/**
 * Title and description resource ids of a slide control page.
 *
 */
public class TitleDescriptionId {
    private int mTitleId;

    private int mDescriptionId;

    /**
     * Ids are stored as given, with no check; zero or any other int is kept.
     */
    public TitleDescriptionId(int titleId, int descriptionId) {
        this.mTitleId = titleId;
        this.mDescriptionId = descriptionId;
    }

    /**
     * get title.
     *
     * @return title id
     */
    public int getTitleId() {
        return mTitleId;
    }

    /**
     * get description.
     *
     * @return description id
     */
    public int getDescriptionId() {
        return mDescriptionId;
    }
}
