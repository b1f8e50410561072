/*
 * Holds the result code and fail reason of a card folder operation and renders them as a JSON
 * object or as a compact string for reporting.
 */
package com.huawei.android.launcher.report.cardfolder;

import com.huawei.android.launcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class CardFolderOpResult {

    /**
     * op code: res
     */
    private int mRes;

    /**
     * op code: fail_reason: int
     */
    private int mFailReason;

    public CardFolderOpResult(int res) {
        // A result built without a reason reports failReason as 0.
        this(res, 0);
    }

    public CardFolderOpResult(int res, int failReason) {
        mRes = res;
        mFailReason = failReason;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("res", mRes);
            jsonObject.putOpt("failReason", mFailReason);
        } catch (JSONException e) {
            Logger.err("CardFolderOpResult ", "construct CardFolderOpResult exception");
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Every double quote is stripped, so {"res":1,"failReason":0} becomes
        // {res:1,failReason:0}.
        return getJsonObject().toString().replaceAll("\"", "");
    }
}
