/*
 * Reports how many pages and shortcuts a folder has, as JSON or as a quote-free string, using 0
 * and 0 for an absent folder.
 */
package com.huawei.android.launcher.report.cardfolder;

import com.huawei.android.launcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderContentInfo {

    /**
     * folder screen number
     */
    private int mScreenCount;

    /**
     * app shortcut number
     */
    private int mShortcutCount;

    public FolderContentInfo() {
        this(0, 0);
    }

    public FolderContentInfo(int screenCount, int shortcutCount) {
        mScreenCount = screenCount;
        mShortcutCount = shortcutCount;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("screenCount", mScreenCount);
            jsonObject.put("shortcutCount", mShortcutCount);
        } catch (JSONException e) {
            Logger.err("FolderContentInfo ", "construct CardFolderOpResult exception");
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return getJsonObject().toString().replaceAll("\"", "");
    }

    /**
     * Drops the first and last characters, the outer braces, so {screenCount:2,shortcutCount:9}
     * becomes screenCount:2,shortcutCount:9.
     */
    public String toStringWithoutBraces() {
        String fullString = toString();
        // Strings shorter than two characters are returned unchanged, since substring(1, length -
        // 1) would otherwise get an end before its start.
        if (fullString.length() < 2) {
            return fullString;
        }

        return fullString.substring(1, fullString.length() - 1);
    }

    public int getScreenCount() {
        return mScreenCount;
    }

    public int getShortcutCount() {
        return mShortcutCount;
    }

}
