/*
 * Parses a JSON shell state message with shellState, isNeedKillVdTask and pkgName. It forwards
 * these values and the listener to the shell cover activity manager, which handles the change and
 * the reply.
 */
package com.huawei.android.launcher.superlauncher.dispatcher;

import com.huawei.android.launcher.communication.biconsumer.BaseBiConsumer;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.superlauncher.manager.ShellCoverActivityManager;
import com.huawei.android.launcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShellStateChangeConsumer extends BaseBiConsumer {
    @Override
    public String getTag() {
        return ShellStateChangeConsumer.class.getSimpleName();
    }

    @Override
    public void accept(String param, ResultListener resultListener) {
        // Without a listener nothing can be answered, so the request is dropped.
        if (resultListener == null) {
            Logger.warn(getTag(), "accept: check is null");
            return;
        }
        try {
            // Malformed text and any missing key throw JSONException. That exception is only
            // logged, and no result is sent to the listener.
            JSONObject json = new JSONObject(param);
            Object stateObj = json.get("shellState");
            Object isNeedKillObj = json.get("isNeedKillVdTask");
            Object pkgNameObj = json.get("pkgName");
            // Each value must already have the right JSON type. For example, shellState 1 passes
            // but 1.5 or "1" fails, and the call then ends without a result.
            if (!(stateObj instanceof Integer) || !(isNeedKillObj instanceof Boolean)
                || !(pkgNameObj instanceof String)) {
                Logger.warn(getTag(), "param is not valid");
                return;
            }

            int shellState = (int)stateObj;
            boolean isNeedKillVdTask = (boolean)isNeedKillObj;
            String pkgName = (String)pkgNameObj;
            ShellCoverActivityManager.getInstance().processShellStateChanged(shellState, isNeedKillVdTask,
                pkgName, resultListener);
        } catch (ClassCastException e) {
            Logger.err(getTag(), "accept. ClassCastException.");
        } catch (JSONException e) {
            Logger.err(getTag(), "accept. JSONException.");
        }
    }
}
