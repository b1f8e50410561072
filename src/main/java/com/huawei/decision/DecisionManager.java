package com.huawei.decision;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.utils.Logger;

/**
 * Tells the decision engine (the system's recommendation service) what the user did on the home
 * screen, as DsEngineManager does: a broadcast of the event name to receivers holding its permission.
 */
public final class DecisionManager {
    private static final String TAG = "DecisionManager";

    private static final String ACTION_SYSTEM_EVENT_NOTIFY = "com.huawei.recsys.decision.action.SYSTEM_EVENT_NOTIFY";

    private static final String PERMISSION_DSENGINE = "com.huawei.decision.permission.ACCESS_PERMISSION";

    private static final String EVENT_START_RECENT_TASK = "com.huawei.launcher.intent.action.StartRecentTask";

    private static final String EVENT_NO_WIDGET = "com.huawei.launcher.intent.action.NoWidget";

    private static final String EVENT_HOME_GESTURE = "com.huawei.launcher.intent.action.HomeGesture";

    private static final DecisionManager INSTANCE = new DecisionManager();

    private DecisionManager() {
    }

    public static DecisionManager getInstance() {
        return INSTANCE;
    }

    public static void reportHomeGesture() {
        INSTANCE.executeAction(EVENT_HOME_GESTURE);
    }

    /**
     * Sends the event to the decision engine.
     */
    public void executeAction(String eventName) {
        Context context = LauncherApplication.getActiveInstance();
        if (context == null || eventName == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SYSTEM_EVENT_NOTIFY);
        intent.putExtra("eventName", eventName);
        intent.putExtra("sender", context.getPackageName());
        Logger.info(TAG, "executeAction " + eventName);
        context.sendBroadcast(intent, PERMISSION_DSENGINE);
    }

    public void executeStartRecentTaskAction() {
        executeAction(EVENT_START_RECENT_TASK);
    }

    /**
     * Tells the engine when the home screen holds no widget any more.
     */
    public void executDeleteWidgetAction(Workspace workspace) {
        if (workspace != null && LauncherModel.getAppWidget().isEmpty()) {
            executeAction(EVENT_NO_WIDGET);
        }
    }
}
