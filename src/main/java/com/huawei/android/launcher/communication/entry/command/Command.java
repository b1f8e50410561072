package com.huawei.android.launcher.communication.entry.command;

import com.huawei.android.launcher.communication.service.ResultListener;

import org.json.JSONObject;

/**
 * super launcher command interface
 *
 */
public interface Command {
    /**
     * response result code success
     * <p>
     */
    int RESULT_SUCCESS_CODE = 0;

    /**
     * response result code failed
     * <p>
     */
    int RESULT_FAIL_CODE = -1;

    /**
     * execute command
     * <p>
     *
     * @param content input data
     * @param l result listener
     */
    void execute(JSONObject content, ResultListener l);

    /**
     * get all supported command
     * <p>
     *
     * @return all supported command
     */
    String[] getNames();
}
