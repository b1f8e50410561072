/*
 * Handles a tap on a cast app icon. It checks the icon's helper, the collaboration service and the
 * item data. It then either shows a toast on the sink, asks the sink for a driving confirmation,
 * or starts the app. Rejected apps and apps sent for confirmation are reported as type 4 start
 * results. On a direct start, the container is mapped to an app type, which the transfer callback
 * reports when the service returns a result. Starting goes through the sink when the sink supports
 * optimization and an intent exists; otherwise it uses the service's startActivity followed by
 * cast operation 1011.
 */
package com.huawei.android.launcher.castworkspace.manager;

import android.content.Intent;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextHelper;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.castworkspace.reporter.ApplicationStartResult;
import com.huawei.android.launcher.castworkspace.reporter.CastLauncherReporter;
import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.service.ICastCollaborationService;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.storage.db.MetaData;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.communication.entry.CastOperate;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ResultListener;

import java.util.Optional;

/**
 * CastApplicationClickHandler
 */
public class CastApplicationClickHandler {
    /**
     * Written by setAppType on each click that starts an app directly. The transfer callback reads
     * it later, whenever the service calls back.
     */
    private int mAppType;

    /**
     * Registered with the collaboration service on each direct start. It reports the package and
     * result the service passes, paired with the current mAppType.
     */
    private final ICastAppTransferCallback mCastAppTransferCallback = new ICastAppTransferCallback() {
        @Override
        public void onAppTransfer(String packageName, int result) {
            ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
            if (castProxyManager == null) {
                Logger.warn("CastApplicationClickHandler", "onAppTransfer castProxyManager is null.");
                return;
            }

            // buildApplicationStartResult always returns a present Optional, so a report is made
            // whenever the proxy manager exists.
            buildApplicationStartResult(packageName, mAppType, result).ifPresent(
                    appStartResult -> CastLauncherReporter.reportStartApplicationResult(
                            castProxyManager.getApplication(), appStartResult));
        }
    };

    private CastApplicationClickHandler() {
    }

    /**
     * The holder class creates the single instance lazily and thread-safely through class
     * initialization.
     */
    public static CastApplicationClickHandler getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * onClick
     *
     * @param castBubbleTextViewLayout CastBubbleTextViewLayout
     */
    public void onClick(CastBubbleTextViewLayout castBubbleTextViewLayout) {
        // Each missing piece ends the click with only a log, before anything is sent to the sink.
        if (castBubbleTextViewLayout == null) {
            Logger.warn("CastApplicationClickHandler", "onClick castBubbleTextViewLayout is null");
            return;
        }

        CastBubbleTextHelper bubbleTextHelper = castBubbleTextViewLayout.getBubbleTextHelper();
        if (bubbleTextHelper == null) {
            Logger.warn("CastApplicationClickHandler", "onClick bubbleTextHelper is null");
            return;
        }

        ICastCollaborationService castCollaborationService =
                CastCollaborationManager.getInstance().getCastCollaborationService();
        if (castCollaborationService == null) {
            Logger.warn("CastApplicationClickHandler", "onClick collaboration service is null");
            return;
        }

        BaseItemInfo itemInfo = castBubbleTextViewLayout.getItemInfo();
        if (itemInfo == null) {
            Logger.warn("CastApplicationClickHandler", "onClick itemInfo is null");
            return;
        }

        // This is checked before the transfer-support rules. Such apps get toast type 2 and,
        // unlike the rejections below, are not reported.
        if (bubbleTextHelper.isNeedDownloadApp()) {
            notifySinkToast(castCollaborationService, 2);
            return;
        }

        String pkgName = itemInfo.getPkgName();
        // Disabled, clone, blocklist and small-shortcut apps end the click here.
        // isNotSupportAppTransfer has already sent toast type 1 and a type 4 report.
        if (isNotSupportAppTransfer(bubbleTextHelper, castCollaborationService, pkgName)) {
            Logger.warn("CastApplicationClickHandler", "not support transfer app.");
            return;
        }

        MetaData metaData = itemInfo.getMetaData();
        if (metaData == null) {
            Logger.warn("CastApplicationClickHandler", "metaData is null");
            return;
        }

        // A null intent is passed on unchanged. startApp then always takes the doStartApp path,
        // because the sink path needs an intent.
        Intent intent = metaData.getIntent();
        if (intent != null) {
            intent.setPackage(pkgName);
        }
        int userId = (int) itemInfo.getUserId();
        // Read once here so that a start after driving confirmation uses the same value that was
        // seen at click time.
        boolean isSinkSupportOptimized = CastUtil.getSinkSupportOptimized();
        // Apps not marked safe for driving need sink confirmation first. The type 4 report is sent
        // immediately, and the app starts later only if the reply code is 0.
        if (!bubbleTextHelper.isSafeDrivingApp()) {
            notifyDrivingConfirm(castCollaborationService, intent, pkgName, userId, isSinkSupportOptimized);
            reportNonWhitelistEvent(pkgName);
            return;
        }

        // The app type is set and the transfer callback is registered only on this direct path. A
        // start after driving confirmation does neither.
        setAppType(metaData);
        castCollaborationService.setCastAppTransferCallback(mCastAppTransferCallback);
        startApp(castCollaborationService, pkgName, intent, userId, isSinkSupportOptimized);
    }

    private boolean isNotSupportAppTransfer(CastBubbleTextHelper bubbleTextHelper,
            ICastCollaborationService castCollaborationService, String pkgName) {
        if (bubbleTextHelper.isDisabledApp() || bubbleTextHelper.isCloneApp() || bubbleTextHelper.isBlocklistApp()
                || bubbleTextHelper.isSmallShortcutApp()) {
            notifySinkToast(castCollaborationService, 1);
            reportNonWhitelistEvent(pkgName);
            return true;
        }

        return false;
    }

    private void startApp(ICastCollaborationService castCollaborationService, String pkgName, Intent intent,
            int userId, boolean isSinkSupportOptimized) {
        // Both optimization support and an intent are needed for the sink path. Otherwise the app
        // is started through doStartApp.
        if (!isSinkSupportOptimized || castCollaborationService == null || intent == null) {
            doStartApp(castCollaborationService, intent, pkgName, userId);
            return;
        }

        // The user id travels to the sink as the IntentUserId extra on the intent.
        intent.putExtra("IntentUserId", userId);
        castCollaborationService.notifySinkToStartApp(intent);
    }

    private void doStartApp(ICastCollaborationService castCollaborationService, Intent intent, String pkgName,
            int userId) {
        // After the start, cast operation 1011 is sent. A null reply or any nonzero result code
        // shows toast type 3 on the sink.
        castCollaborationService.startActivity(intent, pkgName, userId);
        castCollaborationService.phoneStyleCastOperation(
                new CastOperate.Builder().setEventId(1011).create(),
                new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        super.onResult(result);
                        if (result == null || result.getResultCode() != 0) {
                            notifySinkToast(castCollaborationService, 3);
                        }
                    }
                });
    }

    /**
     * Sends cast operation 1009 with the toast_type int parameter. No listener is passed, so the
     * reply is not observed.
     */
    private void notifySinkToast(ICastCollaborationService castCollaborationService, int toastType) {
        if (castCollaborationService == null) {
            Logger.warn("CastApplicationClickHandler", "notifySinkToast castCollaborationService is null.");
            return;
        }

        castCollaborationService.phoneStyleCastOperation(
                new CastOperate.Builder().setEventId(1009)
                        .addIntParam("toast_type", toastType)
                        .create(), null);
    }

    private void notifyDrivingConfirm(ICastCollaborationService castCollaborationService, Intent intent, String pkgName,
            int userId, boolean isSinkSupportOptimized) {
        if (castCollaborationService == null) {
            Logger.warn("CastApplicationClickHandler", "notifyDrivingConfirm castCollaborationService is null.");
            return;
        }

        // Sends operation 1010 with the package name. The reply decides the start: code 0 calls
        // startApp with the values captured at click time, and any other code only logs.
        castCollaborationService.phoneStyleCastOperation(
                new CastOperate.Builder().setEventId(1010)
                        .addStringParam("package_name", pkgName)
                        .create(), new ResultListener() {
                            @Override
                            public void onResult(Result result) {
                                super.onResult(result);
                                if (result == null) {
                                    Logger.warn("CastApplicationClickHandler", "onResult is null");
                                    return;
                                }

                                if (castCollaborationService == null) {
                                    Logger.warn("CastApplicationClickHandler", "castCollaborationService is null");
                                    return;
                                }

                                if (result.getResultCode() == 0) {
                                    startApp(castCollaborationService, pkgName, intent, userId, isSinkSupportOptimized);
                                } else {
                                    Logger.warn("CastApplicationClickHandler",
                                            "onResult fail code: " + result.getResultCode());
                                }
                            }
                        });
    }

    private void setAppType(MetaData metaData) {
        // Maps the container to the app type: -101 gives 1, -100 gives 2, 104 or 132 gives 3, and
        // anything else gives -1 with a warning. For example, a container of 132 is reported as
        // type 3.
        int container = metaData.getContainer();

        switch (container) {
            case -101:
                mAppType = 1;
                break;
            case -100:
                mAppType = 2;
                break;
            case 104:
            case 132:
                mAppType = 3;
                break;
            default:
                mAppType = -1;
                Logger.warn("CastApplicationClickHandler", "container invalid: " + container);
                break;
        }
    }

    private void reportNonWhitelistEvent(String pkgName) {
        ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
        if (castProxyManager == null) {
            Logger.warn("CastApplicationClickHandler", "reportNonWhitelistEvent castProxyManager is null.");
            return;
        }

        // Reports for rejected and unconfirmed apps always use type 4 and result 0, regardless of
        // the container.
        buildApplicationStartResult(pkgName, 4, 0).ifPresent(
                appStartResult -> CastLauncherReporter.reportStartApplicationResult(castProxyManager.getApplication(),
                        appStartResult));
    }

    /**
     * Never empty. The Optional only lets callers chain ifPresent.
     */
    private Optional<ApplicationStartResult> buildApplicationStartResult(String pkgName, int appType, int result) {
        ApplicationStartResult appStartResult = new ApplicationStartResult();
        appStartResult.setPackageName(pkgName);
        appStartResult.setType(appType);
        appStartResult.setResult(result);
        return Optional.of(appStartResult);
    }

    /**
     * ICastAppTransferCallback
     */
    public static interface ICastAppTransferCallback {
        /**
         * onAppTransfer
         *
         * @param packageName packageName
         * @param result result
         */
        void onAppTransfer(String packageName, int result);
    }

    private static class Instance {
        private static final CastApplicationClickHandler INSTANCE = new CastApplicationClickHandler();
    }
}
