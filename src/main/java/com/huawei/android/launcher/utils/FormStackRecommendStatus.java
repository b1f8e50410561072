/*
 * Holds, in a singleton created on first use through a holder class, the integer status that a
 * suggestion provider reports for switching stacked form cards. init schedules a status query 2 s
 * later on the offload executor and registers a package-removal receiver; destroy unregisters it.
 * The query task retries on null results. Outside init, it also pushes the auto-switch flag to
 * every cached form stack, or to the database when nothing is cached. Removal of the suggestion
 * package resets the status and deletes its recommendation forms.
 */
package com.huawei.android.launcher.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * FormStackRecommendStatus
 */
public class FormStackRecommendStatus {
    /**
     * 支持小艺建议自动切换
     */
    private static final int AUTO_START_ENABLE = 2;
    private static final String TAG = "FormStackRecommendStatus";
    /**
     * 小艺建议应用包名
     */
    private static final String XIAOYI_RECOMMEND_COLD_START = "com.huawei.ohos.suggestion";
    /**
     * Endpoint for the getStatus provider call; the task does nothing when ProviderCallUtils
     * reports it invalid.
     */
    private static final Uri URI = Uri.parse(
            "dataability://com.huawei.ohos.suggestion.xiaoyirecommender"
            + ".FormStackSwitchDataAbility");
    /**
     * 2000 ms, used both for the first query and for every retry.
     */
    private static final long DELAY_TIME = TimeUnit.SECONDS.toMillis(2L);
    /**
     * 0 means unsupported and AUTO_START_ENABLE (2) means supported with auto switch on; any other
     * non-zero value counts as supported but not enabled.
     */
    private int mStatus = 0;
    private AppStatusReceiver mAppStatusReceiver;

    private FormStackRecommendStatus() {
    }

    public static FormStackRecommendStatus getInstance() {
        return FormStackRecommendStatus.SingletonHolder.INSTANCE;
    }

    /**
     * 重置小艺状态
     */
    public void resetStatus() {
        Logger.info(TAG, "resetStatus");
        this.setStatus(0);
    }

    private void registerAppStatusReceiver(Context context) {
        if (context == null) {
            Logger.warn(TAG, "registerAppStatusReceiver -> context is null");
            return;
        }
        Logger.info(TAG, "registerAppStatusReceiver");
        // Registers at most once while a receiver is held; unregistering nulls the field so a
        // later init can register again.
        if (this.mAppStatusReceiver == null) {
            this.mAppStatusReceiver = new AppStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addDataScheme("package");
            context.registerReceiver(this.mAppStatusReceiver, intentFilter);
            Logger.info(TAG, "registerAppStatusReceiver -> done");
        }
    }

    private void unregisterAppStatusReceiver(Context context) {
        if (context == null) {
            Logger.warn(TAG, "unregisterAppStatusReceiver -> context is null");
            return;
        }
        Logger.info(TAG, "unregisterAppStatusReceiver");
        if (this.mAppStatusReceiver != null) {
            context.unregisterReceiver(this.mAppStatusReceiver);
            this.mAppStatusReceiver = null;
            Logger.info(TAG, "unregisterAppStatusReceiver -> done");
        }

    }

    /**
     * 更新小艺的状态，是否支持建议自动切换等
     */
    public void updateFormStackRecommendStatus(boolean isInit) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "updateFormStackRecommendStatus -> isInit = %s", isInit));
        // Each call creates a new task with its own retry counter.
        Executors.OFFLOAD_EXECUTOR.getHandler().postDelayed(new UpdateStatusTask(isInit), DELAY_TIME);
    }

    /**
     * 更新小艺状态
     *
     * @param status status
     * @param isUpdateAllFormStacks 是否直接更新所有组合卡片状态
     */
    public void updateFormStackRecommendStatusAndInfo(int status, boolean isUpdateAllFormStacks) {
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "updateFormStackRecommendStatusAndInfo -> status = %s, isUpdateAllFormStacks = %s",
                status, isUpdateAllFormStacks));
        // The status is stored before the form stacks are touched, so isFormStackRecommendEnable
        // already reflects it.
        FormStackRecommendStatus.getInstance().setStatus(status);
        if (isUpdateAllFormStacks) {
            updateAllFormStacksStatus(status);
        }
    }

    // 切换状态的时候需要更新组合卡片的状态。如果已有组合卡片缓存数据，则直接更新；
    // 否则更新数据库数据。
    private void updateAllFormStacksStatus(int status) {
        Map<?, FormStackInfo> formStackMap = LauncherModel.getAbilityFormStacks();
        // With no cached form stacks, the status goes straight to the database; otherwise each
        // non-null cached stack gets the auto-switch flag and persists itself.
        if (formStackMap == null || formStackMap.isEmpty()) {
            Logger.warn(TAG, "updateAllFormStacksStatus -> no formStacks cache");
            ModelWriter.updateAllFormStackInfoInDatabase(LauncherApplication.getActiveInstance(), status);
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "updateAllFormStacksStatus -> status = %s", status));
        formStackMap.values().stream().filter(Objects::nonNull).forEach(
                formStackInfo -> {
                    formStackInfo.setSupportAutoSwitch(status == AUTO_START_ENABLE);
                    formStackInfo.updateItemInDatabase();
                });
    }

    /**
     * The init query stores the status but leaves existing form stacks alone.
     */
    public void init(Context context) {
        Logger.info(TAG, "init");
        updateFormStackRecommendStatus(true);
        registerAppStatusReceiver(context);
    }

    public void destroy(Context context) {
        Logger.info(TAG, "destroy");
        unregisterAppStatusReceiver(context);
    }

    public boolean isFormStackRecommendEnable() {
        return mStatus == AUTO_START_ENABLE;
    }

    /**
     * 官方是否支持组合卡片建议切换
     *
     * @return 是否支持组合卡片建议切换
     */
    public boolean isSupportFormStackRecommend() {
        return this.mStatus != 0;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    private static class SingletonHolder {
        private static final FormStackRecommendStatus INSTANCE = new FormStackRecommendStatus();
    }

    private static class UpdateStatusTask implements Runnable {
        private final boolean mIsInit;
        private int mRetryCount = 0;
        UpdateStatusTask(boolean isInit) {
            this.mIsInit = isInit;
        }

        @Override
        public void run() {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "run -> execute inner runnable, isInit = %s", mIsInit));
            // An invalid endpoint ends the task without resetting the status or retrying.
            if (!ProviderCallUtils.isValid(LauncherApplication.getActiveInstance(), URI)) {
                return;
            }
            Bundle bundle = ProviderCallUtils.providerCall(LauncherApplication.getActiveInstance(), URI,
                    "getStatus", null, new Bundle()).orElse(null);

            // 如果返回结果为null，则延迟后进行重试
            if (bundle == null) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "run -> result is null, isInit = %s", mIsInit));
                // A null result clears the status to 0 and reposts this same instance. The counter
                // allows three retries, so at most four queries run, each 2 s after the previous
                // one.
                FormStackRecommendStatus.getInstance().resetStatus();

                if (mRetryCount < 3) {
                    mRetryCount++;
                    Logger.warn(TAG, String.format(Locale.ENGLISH, "run -> retry to update, times = %s, isInit = %s", mRetryCount, mIsInit));
                    retry();
                }
                return;
            }

            // Status falls back to 0 when the bundle lacks the key.
            mRetryCount = 0;
            int status = bundle.getInt("status", 0);
            // Only non-init updates push the status to the cached or stored form stacks.
            FormStackRecommendStatus.getInstance().updateFormStackRecommendStatusAndInfo(status, !mIsInit);
        }

        private void retry() {
            Executors.OFFLOAD_EXECUTOR.getHandler().postDelayed(this, DELAY_TIME);
        }
    }


    private static class AppStatusReceiver extends BroadcastReceiver {
        // Receives package removal broadcasts.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents with no action, no package in their data URI, or a package other
            // than the suggestion app; for that app only ACTION_PACKAGE_REMOVED acts.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                Logger.warn(TAG, "intent or action is null");
                return;
            }
            String packageName =
                    intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
            if (TextUtils.isEmpty(packageName)) {
                Logger.warn(TAG, "packageName is invalid");
                return;
            }
            // 只处理小艺建议应用的广播
            if (TextUtils.equals(XIAOYI_RECOMMEND_COLD_START, packageName)) {
                String action = intent.getAction();
                Logger.info(TAG, "onReceive action = " + action);
                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    FormStackRecommendStatus.getInstance().resetStatus();
                    AbilityFormUtil.deleteXiaoYiRecommendForms();
                    Logger.info(TAG, "xiaoyi app has been uninstall, remove recommend forms");
                    return;
                }
                Logger.warn(TAG, "other actions");
            }
        }
    }
}
