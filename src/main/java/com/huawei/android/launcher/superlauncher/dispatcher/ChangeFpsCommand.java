/*
 * Handles the "adjustFps" command. It reads an integer fps from the JSON bundle, passes it to the
 * thermal control manager and reports a result code through the listener.
 */
package com.huawei.android.launcher.superlauncher.dispatcher;

import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.entry.command.Command;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.superlauncher.manager.ThermalCtrlManager;
import com.huawei.android.launcher.utils.Logger;

import org.json.JSONObject;

public class ChangeFpsCommand implements Command {
    /**
     * These are the command names this handler answers to, and getNames returns this same array.
     */
    private final static String[] COMMANDS = {"adjustFps"};

    @Override
    public String[] getNames() {
        return COMMANDS;
    }

    @Override
    public void execute(JSONObject bundle, ResultListener resultListener) {
        if (bundle == null) {
            Logger.err("ChangeFpsCommand", "accept: param is null. ");
            callbackResult(resultListener, -1, "accept fail, param is null.");
            return;
        }

        // optInt gives 0 when "fps" is absent or cannot be converted, so a bundle without fps
        // still sends 0 to the manager.
        int fps = bundle.optInt("fps");
        Logger.info("ChangeFpsCommand", "accept, fps: " + fps);
        ThermalCtrlManager.getInstance().adjustFps(fps);
        callbackResult(resultListener, 0, "change fps success.");
    }

    /**
     * Wraps the code and message in a Result. A null listener is only logged, so no result is
     * reported.
     */
    private void callbackResult(ResultListener callback, int retCode, String result) {
        if (callback == null) {
            Logger.err("ChangeFpsCommand", "callbackResult, resultListener is null.");
            return;
        }

        callback.onResult(new Result(retCode, result));
    }
}
