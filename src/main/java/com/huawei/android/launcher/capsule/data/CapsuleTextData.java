package com.huawei.android.launcher.capsule.data;

/**
 * Capsule screw data of transfer text type
 *
 */
public class CapsuleTextData extends CapsuleBaseData {
    /**
     * Stores the text click to display content.
     */
    private String mExtend;

    /**
     * Application notification text
     */
    private String mTitle;

    /**
     * Capsule screw data Passing text type Constructor
     *
     * @param baseData Capsule basic data
     * @param title Notification text
     * @param extend Click text
     */
    public CapsuleTextData(CapsuleBaseData baseData, String title, String extend) {
        // Base fields and the shared wrapper come from baseData. Title and extend are stored as
        // given, null included.
        super(baseData);
        mExtend = extend;
        mTitle = title;
    }

    /**
     * Gets the content displayed when the capsule is clicked.
     *
     * @return Clicked content
     */
    public String getExtend() {
        return mExtend;
    }

    /**
     * Gets the notification text.
     *
     * @return Text content
     */
    public String getTitle() {
        return mTitle;
    }
}
