/*
 * Answers the "queryConfigCommand" request with a JSON object saying that cast movie mode is
 * supported. It returns -1 when the bundle is null or the JSON cannot be built.
 */
package com.huawei.android.launcher.superlauncher.dispatcher;

import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.entry.command.Command;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询配置
 *
 */
public class QueryConfigCommand implements Command {

    private final static String[] COMMANDS = {"queryConfigCommand"};

    @Override
    public String[] getNames() {
        return COMMANDS;
    }

    @Override
    public void execute(JSONObject bundle, ResultListener resultListener) {
        Logger.info("QueryConfigCommand", "execute");
        // The bundle's contents are never read; it only has to be non-null to get the positive
        // answer.
        if (bundle == null) {
            Logger.err("QueryConfigCommand", "accept: param is null. ");
            callbackResult(resultListener, -1, "");
            return;
        }
        // The reply is fixed: the string {"queryIsSupportCastMovieMode":true} with code 0.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("queryIsSupportCastMovieMode", true);
        } catch (JSONException e) {
            callbackResult(resultListener, -1, "");
            return;
        }
        callbackResult(resultListener, 0, jsonObject.toString());
    }

    /**
     * Wraps the code and string in a Result. A null listener only causes a log entry, and the
     * result is dropped.
     */
    private void callbackResult(ResultListener callback, int retCode, String result) {
        if (callback == null) {
            Logger.err("QueryConfigCommand", "callbackResult, resultListener is null.");
            return;
        }

        callback.onResult(new Result(retCode, result));
    }
}
