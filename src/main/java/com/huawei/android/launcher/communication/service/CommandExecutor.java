/*
 * Routes JSON operation requests to registered Command handlers by operation name and reports
 * failures through a ResultListener. registerCommand fills a static map from name to command;
 * dispatch parses the request, looks up the name, and either hands the parameters to that command
 * or answers with code -1.
 */
package com.huawei.android.launcher.communication.service;

import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.entry.command.Command;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command dispatcher
 */
public class CommandExecutor {
    private static final String TAG = "CommandDispatcher";

    private static final String RESULT_WARNING_TIPS = "warning tips：please register a distribution method.";

    private static final String COMMAND_OPERATION_NAME = "operation.name";

    private static final String COMMAND_OPERATION_PARAM = "operation.param";

    private static final int RESULT_FAIL_CODE = -1;

    private static final CommandExecutor INSTANCE = new CommandExecutor();

    /**
     * Static and shared by the single instance; a name registered again is overwritten by the
     * later command.
     */
    private static final Map<String, Command> OPERATE_MAPS = new ConcurrentHashMap<>();

    private CommandExecutor() {
    }

    /**
     * Registration command
     *
     * @param command Command execution class
     */
    public void registerCommand(Command command) {
        if (command == null) {
            Logger.err(TAG, "registerOperate， command is null.");
            return;
        }
        // Every name the command reports maps to the same command object.
        for (String name : command.getNames()) {
            OPERATE_MAPS.put(name, command);
        }
    }

    /**
     * Start control operations
     *
     * @param operateParam operateParam
     * @param listener ResultListener
     */
    public void dispatch(String operateParam, ResultListener listener) {
        if (operateParam == null) {
            Logger.err(TAG, "dispatch, operateParam is null.");
            callResult(listener, RESULT_FAIL_CODE, "dispatch, command is null.");
            return;
        }

        try {
            JSONObject operateParamJson = new JSONObject(operateParam);
            // The dotted keys are top-level keys, not paths, as in
            // {"operation.name":"x","operation.param":{}}; a missing name gives an empty string,
            // and a missing or non-object param gives null, which is passed to the command as is.
            String optionName = operateParamJson.optString(COMMAND_OPERATION_NAME);
            JSONObject operationParam = operateParamJson.optJSONObject(COMMAND_OPERATION_PARAM);

            Command operationComand = OPERATE_MAPS.get(optionName);
            Logger.info(TAG, "dispatch:, optionName: " + optionName + " operationComand: " + operationComand);

            if (operationComand != null) {
                // Once a command is found, replying to the listener is left to that command.
                operationComand.execute(operationParam, listener);
                return;
            }
        } catch (JSONException exception) {
            Logger.err(TAG, "dispatch, JSON exception, please use the JSON format.");
            callResult(listener, RESULT_FAIL_CODE, exception.getMessage());
            return;
        }

        // Reached when no command is registered under the name, including an empty name.
        callResult(listener, RESULT_FAIL_CODE, RESULT_WARNING_TIPS);
    }

    private void callResult(ResultListener listener, int errorCode, String message) {
        if (listener == null) {
            Logger.err(TAG, "callResult, listener is null.");
            return;
        }
        listener.onResult(new Result(errorCode, message));
    }

    /**
     * CommandDispatcher
     *
     * @return CommandDispatcher
     */
    public static CommandExecutor getInstance() {
        return INSTANCE;
    }
}
