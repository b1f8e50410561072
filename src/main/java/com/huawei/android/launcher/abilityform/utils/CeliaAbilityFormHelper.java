/*
 * Reports where one ability-form card sits on screen to an external content provider, but only
 * while a global settings switch is on. registerChangeObserver installs an observer. Its
 * constructor and onChange copy the switch into the static sIsNeedSendInfo flag, so
 * sendHiVoiceCardInfo sends nothing until registration has run and the setting reads 1. When
 * enabled, work is posted to a binder executor. It finds the card in the launcher model, works out
 * the card's content rectangle, corner radius, spans and orientation, packs them as JSON into a
 * Bundle and calls the provider's sendHiVoiceCardInfo method.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.gson.JsonObject;

import java.util.Arrays;
import java.util.Optional;

/**
 * Provides the position info of the HiVoice suggestion card to Celia
 */
public class CeliaAbilityFormHelper {
    /**
     * Key in Settings.Global. Only the value 1 enables sending; any other value, or a missing key
     * (read as 0), disables it.
     */
    private static final String SEND_HIVOICE_CARD_INFO_COLUMN = "hw_launcher_send_hivoice_card_info_enabled";
    private static final String TAG = "CeliaAbilityFormHelper ";

    /**
     * Stays false until a HiVoiceCardInfoObserver is constructed, because only that class writes
     * it.
     */
    private static boolean sIsNeedSendInfo;
    /**
     * Null means no observer is registered. registerChangeObserver relies on this to avoid
     * registering twice, and unRegisterChangeObserver sets it back to null so a later register
     * creates a fresh observer.
     */
    private static ContentObserver sHiVoiceCardInfoChangeObserver;

    /**
     * Registers the observer of the switch for sending HiVoice card info
     */
    public static void registerChangeObserver() {
        Context context = LauncherApplication.getActiveInstance();

        if (context == null) {
            Logger.err(TAG, "registerChangeObserver context is null");
            return;
        }

        // Repeated calls while an observer exists are no-ops, so the switch is read and registered
        // once.
        if (sHiVoiceCardInfoChangeObserver == null) {
            Logger.info(TAG, "registerChangeObserver");
            sHiVoiceCardInfoChangeObserver = new HiVoiceCardInfoObserver(context);

            // Creating the observer first also reads the current switch value, so sIsNeedSendInfo
            // is correct before the first change arrives.
            ContentObserverUtil.registerContentObserver(context.getContentResolver(),
                    Settings.Global.getUriFor(SEND_HIVOICE_CARD_INFO_COLUMN), true,
                    sHiVoiceCardInfoChangeObserver);
        }
    }

    /**
     * Unregisters the observer of the switch for sending HiVoice card info
     */
    public static void unRegisterChangeObserver() {
        Context context = LauncherApplication.getActiveInstance();

        if (context == null) {
            Logger.err(TAG, "unRegisterChangeObserver context is null");
            return;
        }

        Logger.info(TAG, "unRegisterChangeObserver");
        // sIsNeedSendInfo is not reset here, so isSendHiVoiceCardInfoEnabled keeps returning the
        // last value read.
        context.getContentResolver().unregisterContentObserver(sHiVoiceCardInfoChangeObserver);
        sHiVoiceCardInfoChangeObserver = null;
    }

    /**
     * Celia告诉Launcher, 提供小欧建议卡的位置信息
     *
     * @param workspace Workspace
     * @param isFromLauncherReady 当前调用是否由Celia通知Launcher准备就绪而触发
     */
    public static void sendHiVoiceCardInfo(Workspace workspace, boolean isFromLauncherReady) {
        // The switch is checked on the caller's thread before anything is posted, so a disabled
        // switch costs no executor work.
        if (!isSendHiVoiceCardInfoEnabled()) {
            Logger.info(TAG, "sendHiVoiceCardInfo no need to send");
            return;
        }

        // The model scan, position calculation and provider call run later on
        // BINDER_HELPER_EXECUTOR, using the workspace captured by the lambda.
        ExecutorsEx.BINDER_HELPER_EXECUTOR.post(() -> {
            Launcher launcher = Launcher.getLauncher();

            if (launcher == null) {
                Logger.err(TAG, "sendHiVoiceCardInfo launcher is null");
                return;
            }

            // 当前是否为横屏
            final boolean isLandscape = DisplayRotationListener.isLandscape();
            Optional<JsonObject> cardInfo = getHiVoiceCardInfo(launcher, workspace, isLandscape, isFromLauncherReady);
            // An empty result becomes null here, and getExtrasWithHiVoiceCardInfo decides whether
            // a call is still made without card data.
            Bundle extras = getExtrasWithHiVoiceCardInfo(cardInfo.orElse(null), isFromLauncherReady);

            // Only reached when the call is not from launcher-ready and no card info was produced,
            // so nothing is sent.
            if (extras == null) {
                Logger.err(TAG, "sendHiVoiceCardInfo extras is null");
                return;
            }

            // The method name is passed with a null argument string; all data travels in the
            // extras Bundle.
            ProviderCallUtils.providerCall(launcher, Uri.parse("content://com.huawei.hwstartupguide.ControlProvider"),
                    "sendHiVoiceCardInfo", null, extras);
            Logger.info(TAG, "sendHiVoiceCardInfo end");
        });
    }

    /**
     * Returns empty when the workspace or resolver is null. Otherwise it finds the target card in
     * the model and delegates to calculateHiVoiceCardPosition, which handles a card that was not
     * found.
     */
    private static Optional<JsonObject> getHiVoiceCardInfo(Launcher launcher, Workspace workspace, boolean isLandscape,
        boolean isFromLauncherReady) {
        Logger.info(TAG, "getHiVoiceCardInfo isLandscape:%b, isFromLauncherReady:%b", isLandscape,
            isFromLauncherReady);

        if (workspace == null) {
            Logger.err(TAG, "getHiVoiceCardInfo workspace is null");
            return Optional.empty();
        }

        ContentResolver resolver = launcher.getContentResolver();
        if (resolver == null) {
            Logger.err(TAG, "getHiVoiceCardInfo resolver is null");
            return Optional.empty();
        }

        LauncherAbilityFormInfo formInfo = null;
        final String assistDefaultPkgName = "com.huawei.ohos.suggestion";
        final String formName = "Xiaoyi Recommender";

        // The first item whose intent component package equals assistDefaultPkgName, whose
        // form-name extra equals formName, and which is a LauncherAbilityFormInfo wins. If none
        // matches, formInfo stays null.
        for (ItemInfo itemInfo : LauncherModel.getItemsIdMap().values()) {
            if (itemInfo == null) {
                continue;
            }

            Intent intent = itemInfo.getIntent();
            if (intent == null) {
                continue;
            }

            final String param = intent.getStringExtra("ohos.extra.param.key.form_name");
            // A missing component gives a null package, which never equals the constant, so such
            // items are skipped.
            final String pkgName = intent.getComponent() != null ? intent.getComponent().getPackageName() : null;

            if (assistDefaultPkgName.equals(pkgName) && formName.equals(param)
                    && itemInfo instanceof LauncherAbilityFormInfo) {
                formInfo = (LauncherAbilityFormInfo) itemInfo;
                break;
            }
        }

        return calculateHiVoiceCardPosition(launcher, workspace, formInfo, isLandscape);
    }

    /**
     * Has three outcomes: empty when the card or its host view is missing, a placeholder when the
     * card is off the current screen, and real bounds otherwise.
     */
    private static Optional<JsonObject> calculateHiVoiceCardPosition(Launcher launcher, Workspace workspace,
            LauncherAbilityFormInfo formInfo, boolean isLandscape) {
        if (formInfo == null) {
            Logger.err(TAG, "calculateHiVoiceCardPosition formInfo is null");
            return Optional.empty();
        }

        if (!ViewUtils.isInCurrentScreen(formInfo)) {
            Logger.err(TAG, "calculateHiVoiceCardPosition not in current screen");
            // The placeholder is Rect(-1, -1, -1, -1), with radius -1 and spans 0, which marks the
            // card as not visible.
            Rect contentViewBounds = getFaContentViewBounds(-1, -1, 0, 0);
            float contentViewRadius = -1;
            return Optional.of(convertHiVoiceCardInfo(contentViewBounds, contentViewRadius, 0, 0, isLandscape));
        }

        // 根据目标卡片的model数据, 定位子view
        final View childView = workspace.findViewById(ViewUtils.getCellLayoutChildId(formInfo.getContainer(),
            formInfo.getScreenId(), formInfo.getCellX(), formInfo.getCellY()));

        // This also covers a null result from findViewById, since instanceof is false for null.
        if (!(childView instanceof AbilityFormHostView)) {
            Logger.err(TAG, "calculateHiVoiceCardPosition is not AbilityFormHostView");
            return Optional.empty();
        }

        final AbilityFormCalculator calculator = new AbilityFormCalculator(launcher, formInfo.getFormLayout());
        // The calculator's view width is used as a per-column width. For example, 200 px times
        // spanX 4 gives formViewWidth 800.
        final int hostViewPaddingLeft = calculator.getViewWidth();
        final int formViewWidth = hostViewPaddingLeft * formInfo.getSpanX();
        // 获取FA卡格子位置
        final int[] viewCellPos = {formInfo.getCellX(), formInfo.getCellY()};
        // 获取FA卡位置
        final int[] hostViewPos = new int[2];

        // Fills hostViewPos with the host view's position, derived from its cell coordinates and
        // the child view.
        ViewUtils.calPosForChildOfWorkspace(viewCellPos, hostViewPos, childView);

        final AbilityFormHostView faHostView = (AbilityFormHostView) childView;
        final int[] contentSize = calculator.getSize();
        // Centres the content horizontally within the span. For example, (800 - 760) / 2 = 20 px.
        // Integer division drops the half pixel when the difference is odd.
        final int faContentViewLeftOffset = (formViewWidth - contentSize[0]) / 2;
        // Vertically the content is not centred; it starts below the host view's top padding.
        final int faContentViewTopOffset = faHostView.getPaddingTop();
        final int[] faContentViewPos = {hostViewPos[0] + faContentViewLeftOffset,
            hostViewPos[1] + faContentViewTopOffset};
        final Rect faContentViewBounds = getFaContentViewBounds(faContentViewPos[0], faContentViewPos[1],
            contentSize[0], contentSize[1]);
        // Returns -1 when the host view has no content view, matching the off-screen placeholder
        // radius.
        final float faContentViewRadius = getFaContentViewRadius(faHostView);
        JsonObject cardInfo = convertHiVoiceCardInfo(faContentViewBounds, faContentViewRadius,
            formInfo.getSpanX(), formInfo.getSpanY(), isLandscape);

        Logger.info(TAG, "calculateHiVoiceCardPosition container:%d, screenId:%d, " +
            "viewCellPosition:%s, contentSize:%s, hostViewPosition:%s, cardInfo:%s",
            formInfo.getContainer(),
            formInfo.getScreenId(),
            Arrays.toString(viewCellPos),
            Arrays.toString(contentSize),
            Arrays.toString(hostViewPos),
            cardInfo.toString());

        return Optional.of(cardInfo);
    }

    /**
     * Converts an origin plus size into a Rect, so right = left + width and bottom = top + height.
     */
    private static Rect getFaContentViewBounds(int faContentViewLeft, int faContentViewTop,
            int contentSizeWidth, int contentSizeHeight) {
        return new Rect(faContentViewLeft, faContentViewTop,
            faContentViewLeft + contentSizeWidth, faContentViewTop + contentSizeHeight);
    }

    private static float getFaContentViewRadius(AbilityFormHostView faHostView) {
        final CardView faContentView = faHostView.getContentView();
        if (faContentView == null) {
            Logger.err(TAG, "getFaContentViewRadius contentView is null");
            return -1;
        } else {
            return faContentView.getRadius();
        }
    }

    /**
     * Produces the JSON keys left, top, right, bottom, radius, spanX, spanY and type. The type is
     * "land" in landscape and "portrait" otherwise.
     */
    private static JsonObject convertHiVoiceCardInfo(Rect contentViewBounds, float contentViewRadius, int spanX,
            int spanY, boolean isLandscape) {
        final JsonObject cardInfo = new JsonObject();

        cardInfo.addProperty("left", contentViewBounds.left);
        cardInfo.addProperty("top", contentViewBounds.top);
        cardInfo.addProperty("right", contentViewBounds.right);
        cardInfo.addProperty("bottom", contentViewBounds.bottom);
        cardInfo.addProperty("radius", contentViewRadius);
        cardInfo.addProperty("spanX", spanX);
        cardInfo.addProperty("spanY", spanY);
        cardInfo.addProperty("type", isLandscape ? "land" : "portrait");

        return cardInfo;
    }

    /**
     * When launcher-ready, a Bundle is always returned with isLauncherReady true, plus card info
     * if present. Otherwise a Bundle exists only when card info exists, and null means skip the
     * provider call.
     */
    private static Bundle getExtrasWithHiVoiceCardInfo(JsonObject cardInfo, boolean isLauncherReady) {
        final Bundle extras;

        if (isLauncherReady) {
            extras = new Bundle();
            extras.putBoolean("isLauncherReady", true);

            if (cardInfo != null) {
                extras.putString("HiVoiceCardInfo", cardInfo.toString());
            }
        } else if (cardInfo != null) {
            extras = new Bundle();
            extras.putString("HiVoiceCardInfo", cardInfo.toString());
        } else {
            extras = null;
        }

        return extras;
    }

    /**
     * Keeps the switch for sending HiVoice card info up to date
     */
    private static class HiVoiceCardInfoObserver extends ContentObserver {
        private final Context mContext;

        HiVoiceCardInfoObserver(Context context) {
            // new Handler() binds to the looper of the thread running registerChangeObserver, so
            // onChange is delivered there and that thread must have a Looper.
            super(new Handler());
            mContext = context;
            sIsNeedSendInfo = Settings.Global.getInt(mContext.getContentResolver(), SEND_HIVOICE_CARD_INFO_COLUMN, 0)
                == 1;
        }

        @Override
        public void onChange(boolean selfChange) {
            sIsNeedSendInfo = Settings.Global.getInt(mContext.getContentResolver(), SEND_HIVOICE_CARD_INFO_COLUMN, 0)
                == 1;

            Logger.info(TAG, "HiVoiceCardInfoObserver onChange isNeedSendInfo:%b", sIsNeedSendInfo);
        }
    }

    public static boolean isSendHiVoiceCardInfoEnabled() {
        return sIsNeedSendInfo;
    }
}
