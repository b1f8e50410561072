/*
 * Keeps a notification for a television-type device in step with the system language.
 * registerReceiver stores the context and device ids and listens for locale changes; each change,
 * or a direct querySmartScreenNotification call, queues a query on an executor keyed by the device
 * id. The query asks the sink cooperative controller for notification info in that language,
 * parses the JSON reply into NotificationInfo and posts it through SmartScreenNotificationManager.
 * A missing controller, null result, unparsable or null parse result falls back to the older
 * SuperLauncherNotificationManager notification, and an empty reply falls back only while the
 * super launcher state is connected.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.huawei.android.launcher.communication.entry.NotificationInfo;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.thread.ExecutorsManager;
import com.huawei.android.launcher.superlauncher.notify.SmartScreenNotificationManager;
import com.huawei.android.launcher.superlauncher.notify.SuperLauncherNotificationManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.Locale;

/**
 * Manage SmartScreen notification broadcast
 */
public class SmartScreenNotificationBroadcastManager {
    /**
     * The context, ids and flag are set together in registerReceiver and read later by queries on
     * the executor; unRegisterReceiver clears only the flag, so a query made afterwards still uses
     * the last context and ids.
     */
    private Context mContext;
    private boolean isReceiverRegistered = false;
    private String mDeviceId = "";
    private String mUniqueDeviceId = "";
    /**
     * Runs the controller query away from the caller's thread; each task is submitted under
     * mDeviceId as its key.
     */
    private ExecutorsManager mExecutorsManager = new ExecutorsManager();

    private SmartScreenNotificationBroadcastManager() {
    }

    /**
     * Obtain the SmartScreenNotificationBroadcastManager instance.
     *
     * @return SmartScreenNotificationBroadcastManager Indicates the instance.
     */
    public static SmartScreenNotificationBroadcastManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class, and JVM class
     * initialization ensures exactly one instance is built.
     */
    private static class SingletonHolder {
        private static final SmartScreenNotificationBroadcastManager INSTANCE =
            new SmartScreenNotificationBroadcastManager();
    }

    /**
     * Register a broadcast
     *
     * @param context indicates the system context
     * @param appDeviceId indicates the app device ID.
     * @param uniqueDeviceId indicates the unique device id
     * @param typeId indicates the type id.
     */
    public void registerReceiver(Context context, String appDeviceId, String uniqueDeviceId, int typeId) {
        Logger.info("SmartScreenNotificationManager", "registerReceiver");
        // Only a typeId equal to the TELEVISION ordinal continues, so callers must pass ids that
        // follow that enum's order.
        if (typeId != DeviceBasicInfo.DeviceType.TELEVISION.ordinal()) {
            Logger.err("SmartScreenNotificationManager", "registerReceiver: cockpit do not need");
            return;
        }
        if (context == null || TextUtils.isEmpty(appDeviceId)) {
            Logger.err("SmartScreenNotificationManager", "registerReceiver:context or device id is null");
            return;
        }
        // Prevents registering the same receiver twice; a second call with different ids is
        // ignored and the first ids remain in use.
        if (isReceiverRegistered) {
            Logger.err("SmartScreenNotificationManager", "registerReceiver: receiver is already registered");
            return;
        }
        mContext = context;
        mDeviceId = appDeviceId;
        mUniqueDeviceId = uniqueDeviceId;
        isReceiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Unregister a Broadcast
     *
     * @param typeId Indicates the device typeId
     * @param context receiver's context
     */
    public void unRegisterReceiver(Context context, int typeId) {
        Logger.info("SmartScreenNotificationManager", "unRegisterReceiver");
        if (typeId != DeviceBasicInfo.DeviceType.TELEVISION.ordinal()) {
            Logger.err("SmartScreenNotificationManager", "registerReceiver: cockpit do not need");
            return;
        }
        if (!isReceiverRegistered) {
            Logger.err("SmartScreenNotificationManager", "unRegisterReceiver: receiver is not registered");
            return;
        }
        isReceiverRegistered = false;
        // Unregistration uses the passed context, not the stored mContext; with a null context
        // only the flag is cleared and the registration itself stays in place.
        if (context != null) {
            context.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Obtains the SmartScreen notification.
     *
     * @param language system language
     */
    public void querySmartScreenNotification(String language) {
        // Needs registerReceiver to have stored a non-empty device id first; otherwise the query
        // is dropped with a log line.
        if (TextUtils.isEmpty(mDeviceId) || TextUtils.isEmpty(language)) {
            Logger.err("SmartScreenNotificationManager", "querySmartScreenNotification: mDeviceId or language is null");
            return;
        }
        mExecutorsManager.execute(mDeviceId, () -> executeSend(language));
    }

    /**
     * Runs on the executor: obtains the sink controller for mDeviceId, with 6000 passed as the
     * second argument, and shows the old notification when none is returned.
     */
    private void executeSend(String language) {
        ISinkCooperativeController controller = (ISinkCooperativeController) CooperativeClient
            .getSinkCooperativeClient(mDeviceId, 6000)
            .orElse(null);
        if (controller == null) {
            Logger.err("SmartScreenNotificationManager", "executeSend: getCooperativeClient error");
            showOldNotification();
            return;
        }
        // The result code is only logged, so any non-null result, including one with a non-zero
        // code, goes on to updateNotification with its extra string.
        controller.queryNotificationInfo(mDeviceId, language, new ResultListener() {
            @Override
            public void onResult(Result result) {
                if (result != null) {
                    Logger.info("SmartScreenNotificationManager",
                        String.format(Locale.ENGLISH, "executeSend, result: %d", result.getResultCode()));
                    String extra = result.getExtra();
                    updateNotification(extra);
                } else {
                    Logger.warn("SmartScreenNotificationManager", "queryNotificationInfo: error");
                    showOldNotification();
                }
            }
        });
    }

    /**
     * Parses extra as NotificationInfo JSON and posts it. JsonSyntaxException and
     * NumberFormatException are both RuntimeExceptions, so the last catch covers anything else
     * thrown while parsing or notifying; each catch, like a null parse result, ends in the old
     * notification.
     */
    private void updateNotification(String extra) {
        if (!TextUtils.isEmpty(extra)) {
            try {
                NotificationInfo notificationInfo = new Gson().fromJson(extra, NotificationInfo.class);
                if (notificationInfo == null) {
                    showOldNotification();
                    return;
                }
                SmartScreenNotificationManager
                    .getInstance()
                    .notify(mContext, mDeviceId, mUniqueDeviceId, notificationInfo);
            } catch (IllegalStateException e) {
                Logger.warn("SmartScreenNotificationManager", "updateNotification: IllegalStateException");
                showOldNotification();
            } catch (JsonSyntaxException e) {
                Logger.warn("SmartScreenNotificationManager", "updateNotification: JsonSyntaxException");
                showOldNotification();
            } catch (NumberFormatException e) {
                Logger.err("SmartScreenNotificationManager", "updateNotification: NumberFormatException");
                showOldNotification();
            } catch (RuntimeException e) {
                Logger.err("SmartScreenNotificationManager", "updateNotification: RuntimeException");
                showOldNotification();
            }
        } else {
            Logger.warn("SmartScreenNotificationManager", "queryNotificationInfo: extra is null");
            // An empty reply falls back only while a super launcher state exists and reports
            // connected, so no old notification appears after disconnection.
            if (SuperLauncherStateManager.getInstance().getSuperLauncherState() != null
                && SuperLauncherStateManager.getInstance().getSuperLauncherState().isConnected()) {
                showOldNotification();
            }
        }
    }

    /**
     * Shared fallback for the failure paths; it reuses the context and ids stored by
     * registerReceiver.
     */
    private void showOldNotification() {
        SuperLauncherNotificationManager.getInstance().notify(mContext, mDeviceId, mUniqueDeviceId);
    }

    /**
     * Only ACTION_LOCALE_CHANGED is registered, and each such broadcast re-queries with the new
     * default locale's BCP 47 tag, for example en-US.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && !TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                Logger.info("SmartScreenNotificationManager",
                    String.format(Locale.ENGLISH, "onReceive: action is %s", action));

                // switch OS language
                if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                    querySmartScreenNotification(Locale.getDefault().toLanguageTag());
                }
            } else {
                Logger.warn("SmartScreenNotificationManager",
                    "onReceive: fail context is null or intent is null or action is null");
            }
        }
    };
}
