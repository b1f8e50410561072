package com.huawei.android.launcher.abilityform;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.FolderAddButton;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ILauncherPolicy;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.callback.FormAcquiredCallback;
import com.huawei.android.launcher.abilityform.composite.AdIconCache;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.abilityform.external.FormUpdateNotifier;
import com.huawei.android.launcher.abilityform.model.AbilityFormDataProvider;
import com.huawei.android.launcher.abilityform.model.FormInfoWrapper;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.abilityform.utils.AbilityFormCustomizeParamsUtils;
import com.huawei.android.launcher.abilityform.view.AbilityFormContentView;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.decision.DsEngineManager;
import com.huawei.ohos.localability.AbilityFormUtils;
import com.huawei.ohos.localability.AbilityUtils;
import com.huawei.ohos.localability.BundleAdapter;
import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormInfo;
import com.huawei.ohos.localability.base.BundlePackInfo;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abilityform util class
 *
 */
public class AbilityFormUtil {
    /**
     * The parameter key of form density
     */
    public static final String PARAM_FORM_DENSITY_KEY = "ohos.extra.param.key.form_density";
    /**
     * The parameter key of form width
     */
    static final String PARAM_FORM_WIDTH_KEY = "ohos.extra.param.key.form_width";
    /**
     * The parameter key of form height
     */
    static final String PARAM_FORM_HEIGHT_KEY = "ohos.extra.param.key.form_height";
    private static final String TAG = "AbilityFormUtil";

    private static final String SP_BACKUP_RECOVER_COMPLEMENT = "backup_recover_complement";
    private static final String BUNDLE_NAME_ATTRIBUTE = "original_bundle_name";
    private static final String RELATED_BUNDLE_NAME_ATTRIBUTE = "related_bundle_name";
    private static final String DEEPLINK_ATTRIBUTE = "deepLink";
    private static final String FA_CARD_BACKROND_BLUR_NEED_KEY = "fa_card_background_blur_need";
    private static final String FA_CARD_BACKROND_BLUR_SUPPORT_KEY = "fa_card_background_blur_support";
    private static final String FA_CARD_ENTER_ANIMATION_KEY = "fa_card_enter_animation";
    private static final String FA_CARD_JS_CARD_KEY = "fa_is_js_card";
    private static final float NO_SCALE_THRESHOLD = 0.96F;
    private static final Set<String> SYS_PKG_SET = new HashSet<>();
    // Is sliding form stack
    private static AtomicBoolean mIsSlidingFormStack = new AtomicBoolean(false);

    private static volatile long sUserUnlockTime;
    private static volatile float sFormDensityScale;
    private static volatile float sMaxFormDensityScale;

    private static volatile int sAbilityFormCount;
    private static volatile int sAbilityFormLimits;

    static {
        SYS_PKG_SET.add("com.huawei.android.totemweather");
        SYS_PKG_SET.add("com.huawei.notepad");
        SYS_PKG_SET.add("com.huawei.calendar");
        SYS_PKG_SET.add("com.huawei.ohos.mms");
    }

    public static void setIsSlidingFormStack(boolean isSlidingFormStack) {
        mIsSlidingFormStack.set(isSlidingFormStack);
    }

    public static boolean isSupportAbilityFormSwipe(ShortcutInfo shortcutInfo, View shortcutsView) {
        return isSupportAbilityFormSwipe(shortcutInfo, shortcutsView, false);
    }

    /**
     * Is support ability form swipe
     *
     * @param shortcutInfo shortcut info
     * @param shortcutsView shortcut view
     * @param isForm is isForm or not
     * @return True is support ability form swipe or not.
     */
    public static boolean isSupportAbilityFormSwipe(ShortcutInfo shortcutInfo, View shortcutsView, boolean isForm) {
        ILauncherPolicy launcherPolicy = ModelWriter.getLauncherPolicy();
        // Add buttons, card-folder items and cell-suggestion icons never swipe, whatever the
        // launcher policy says.
        if (shortcutsView instanceof FolderAddButton) {
            return false;
        }
        if (launcherPolicy == null || CardFolderUtils.isInCardFolder(shortcutsView)
                || isBubbleTextViewInCellSuggestion(shortcutsView)) {
            return false;
        }
        return launcherPolicy.isSupportAbilityFormSwipe(shortcutInfo, isForm);
    }

    public static boolean isBubbleTextViewInCellSuggestion(View shortcutView) {
        // First, shortcutView must be BubbleTextView
        if (!(shortcutView instanceof BubbleTextView)) {
            return false;
        }

        // The view is checked three levels up: its parent, then that parent's parent, then the
        // next one must be the AbilityFormContentView.
        ViewParent fappLineViewGroup = shortcutView.getParent();
        if (fappLineViewGroup == null) {
            return false;
        }
        ViewParent parentViewGroup = fappLineViewGroup.getParent();
        if (parentViewGroup == null) {
            return false;
        }
        // The third ancestor must be AbilityFormContentView
        return parentViewGroup.getParent() instanceof AbilityFormContentView;
    }

    public static boolean isCeliaSuggestionAbilityFormInfo(ItemInfo itemInfo) {
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
        return "com.huawei.ohos.suggestion".equals(launcherAbilityFormInfo.getBundleName())
                && "Xiaoyi Recommender".equals(launcherAbilityFormInfo.getFormName());
    }

    public static boolean isCeliaSuggestionApp(ItemInfo itemInfo) {
        if (!(itemInfo instanceof ShortcutInfo)) {
            return false;
        }
        if ("com.huawei.ohos.suggestion".equals(((ShortcutInfo) itemInfo).getInfoPackageName())) {
            Logger.info(TAG, "isCeliaSuggestionApp, it's a Xiaoyi app.");
            return true;
        } else {
            return false;
        }
    }

    /*
     * Deletes the xiaoyi recommend cards that are in a form stack.
     */
    public static void deleteXiaoYiRecommendForms() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return;
        }

        // The views map is a ConcurrentHashMap, and its key set iterates weakly consistently.
        // Deleting entries from inside this stream therefore does not throw
        // ConcurrentModificationException.
        abilityFormHost.getViews()
            .keySet()
            .stream()
            .filter(AbilityFormUtil::isXiaoYiRecommendInFormStack)
            .forEach(abilityFormHost::deleteDirtyAbilityFormView);
    }

    /*
     * Add the formId of the xiaoyi recommend card to the need refresh list.
     *
     * @param itemInfo the xiaoyi recommend card itemInfo.
     */
    public static void setRefreshXiaoYiFlagIfNeed(ItemInfo itemInfo) {
        if (!(itemInfo instanceof LauncherAbilityFormInfo) || !isCeliaSuggestionAbilityFormInfo(itemInfo)) {
            return;
        }
        ParentAbilityRefreshManager.getInstance()
            .getNeedRefreshFormIdList()
            .add(((LauncherAbilityFormInfo) itemInfo).getFormId());
    }

    /**
     * is Support AbilityForm Management
     *
     * @param shortcutInfo The object to be judged
     * @return true if support AbilityForm management, false otherwise
     */
    public static boolean isSupportAbilityFormManagement(ShortcutInfo shortcutInfo) {
        ILauncherPolicy launcherPolicy = ModelWriter.getLauncherPolicy();
        if (launcherPolicy == null) {
            return false;
        }
        return launcherPolicy.isSupportAbilityFormManagement(shortcutInfo);
    }

    /**
     * launch normal Ability Form, with Anim
     *
     * @param hostView Ability Form HostView
     */
    public static void launchNormalAbilityForm(View hostView) {
        if (!(hostView instanceof AbilityFormHostView)) {
            Logger.warn(TAG, "launchNormalAbilityForm failed,view is not AbilityFormHostView!");
            return;
        }
        AbilityFormHostView abilityFormHostView = (AbilityFormHostView) hostView;

        // Focus is requested after the animation starts, and only when the host already holds a
        // form view.
        abilityFormHostView.applyAbilityFormAnim();
        View view = abilityFormHostView.getHostFormView();
        if (view != null) {
            view.requestFocus();
        }
    }

    /**
     * Acquire form, this will create a form.
     *
     * @param context The context
     * @param intent intent
     * @param formAcquiredCallback callback
     * @return boolean where form has been acquired succeeded post
     */
    public static boolean acquireForm(Context context, Intent intent, FormAcquiredCallback formAcquiredCallback) {
        if (context == null || intent == null || formAcquiredCallback == null) {
            Logger.warn(TAG, " acquireForm method parameter invalid");
            return false;
        }
        fillFormDensityParam(context, intent);
        AbilityFormCustomizeParamsUtils.putString(intent,
            "calling_package_name", "com.huawei.android.launcher");
        boolean isAcquired = false;
        PerfTestUtils.traceOnceForBeta("acquireForm");
        try {
            isAcquired = AbilityFormUtils.acquireForm(context, intent, formAcquiredCallback);
        } catch (FormException ex) {
            Logger.warn(TAG, "acquireForm meets exception");
            formAcquiredCallback.onAcquiredFailed(ex.getErrorCode());
        }
        return isAcquired;
    }

    /**
     * Get preview
     *
     * @param context The context
     * @param intent intent
     * @param getPreviewCallback callback
     * @return boolean where preview has been gotten succeeded post
     */
    public static boolean acquirePreview(Context context, Intent intent, FormAcquiredCallback getPreviewCallback) {
        if (context == null || intent == null || getPreviewCallback == null) {
            Logger.warn(TAG, " getPreview method parameter invalid");
            return false;
        }
        fillFormDensityParam(context, intent);
        AbilityFormCustomizeParamsUtils.putString(intent,
            "calling_package_name", "com.huawei.android.launcher");
        boolean isAcquired = false;
        // Unlike acquireForm, a FormException here is only logged; the callback is not told of the
        // failure.
        try {
            isAcquired = AbilityFormUtils.acquirePreview(context.getApplicationContext(), intent, getPreviewCallback);
        } catch (FormException ex) {
            Logger.warn(TAG, "getPreview meets exception");
        }
        return isAcquired;
    }

    /**
     * Delete specific form from fms.
     *
     * @param formId Ability form id
     * @return boolean where form has been deleted succeeded post
     */
    public static boolean deleteForms(long formId) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "deleteForms formId = %d", formId));
        boolean isDelForm = false;
        try {
            isDelForm = AbilityFormUtils.deleteForm(formId);
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "deleteForms meets FormException: %s", ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "deleteForms meets exception");
        }
        return isDelForm;
    }

    /**
     * Release specific form.
     *
     * @param formId Ability form id
     * @return boolean where form has been released succeeded post
     */
    public static boolean releaseForms(long formId) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "releaseForms formId = %d", formId));
        try {
            return AbilityFormUtils.releaseForm(formId);
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "releaseForms meets FormException: %s", ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "releaseForms meets exception");
        }
        return false;
    }

    /**
     * Release Form, if need be, also clear cache
     *
     * @param formId formId to be released
     * @param isNeedClearCache true if need to clear form cache, false otherwise
     * @return boolean True if succeed
     */
    public static boolean releaseForms(long formId, boolean isNeedClearCache) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "releaseForms formId = %d, clearCache = %b",
                formId, isNeedClearCache));
        try {
            return AbilityFormUtils.releaseForm(formId, isNeedClearCache);
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "releaseForms meets FormException: %s", ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "releaseForms exception.");
        }
        return false;
    }

    /**
     * Get all form info, like bundle, formId, form name, etc.
     *
     * @return FormInfo list
     */
    public static List<FormInfo> getAllFormsInfo() {
        List<FormInfo> formInfos = null;
        try {
            formInfos = AbilityFormUtils.getAllFormsInfo();
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "getAllFormsInfo meets FormException: %s",
                ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "getAllFormsInfo meets exception");
        }
        // Never returns null. A failure and an empty result both come back as an empty list.
        return formInfos == null ? Collections.emptyList() : formInfos;
    }

    /**
     * Get specific bundle`s all ability form list.
     *
     * @param bundleName bundle name
     * @return ability form info list
     */
    public static List<FormInfo> getFormsInfoByApp(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            return Collections.emptyList();
        }
        List<FormInfo> formInfos = null;
        try {
            formInfos = AbilityFormUtils.getFormsInfoByApp(bundleName);
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "getFormsInfoByApp meets FormException: %s",
                ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "getFormsInfoByApp meets exception");
        }
        return formInfos == null ? Collections.emptyList() : formInfos;
    }

    /**
     * Get ability form info by bundle name
     *
     * @param bundleName the bundle name of ability form
     * @return A pair of result code, 0 for succeed, 1 for fms rpc error and 2 for other failures,
     * and getFormsInfoResultList containing FromInfo of specific bundle name
     */
    public static Pair<Integer, List<FormInfo>> getFormResultByApp(String bundleName) {
        if (TextUtils.isEmpty(bundleName)) {
            // bundle name is empty, can not query ability form info, so the result code is 0
            return new Pair<>(0, Collections.emptyList());
        }
        int resultCode = 0;
        List<FormInfo> getFormsInfoResultList = null;
        try {
            getFormsInfoResultList = AbilityFormUtils.getFormsInfoByApp(bundleName);
        } catch (FormException ex) {
            // FMS_RPC_ERROR maps to 1 and every other FormError maps to 2, matching the codes
            // described above.
            resultCode = getResultCode(ex.getErrorCode());
            Logger.warn(TAG, String.format(Locale.ENGLISH, "getFormResultByApp meets FormException:%s",
                ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "getFormResultByApp meets exception");
        }
        if (getFormsInfoResultList == null) {
            return new Pair<>(resultCode, Collections.emptyList());
        }
        return new Pair<>(resultCode, getFormsInfoResultList);
    }

    private static int getResultCode(FormException.FormError errorCode) {
        if (errorCode == FormException.FormError.FMS_RPC_ERROR) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Control form update enable, if enable no need update, when disEnable need update.
     *
     * @param formIds controlled form ids
     * @param isEnable forms info whether enable update ability form view
     * @return whether operate is succeed
     */
    public static boolean notifyFormsUpdateEnabled(List<Long> formIds, boolean isEnable) {
        // An empty or null id list returns false without calling the service, the same as a
        // failure.
        if (CollectionUtil.isListEmpty(formIds)) {
            Logger.warn(TAG, "notifyFormsEnableUpdate form id list is null or empty, not need to enable");
            return false;
        }
        try {
            AbilityFormUtils.notifyFormsUpdateEnabled(formIds, isEnable);
            return true;
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "notifyFormsEnableUpdate meets FormException: %s",
                ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "notifyFormsEnableUpdate meets exception");
        }
        return false;
    }

    /**
     * Control form visible ability, when visible need update otherwise no need update.
     *
     * @param formIds controlled form ids
     * @param isVisible forms info whether visible ability form view
     * @return whether operate is succeed
     */
    public static boolean notifyFormsVisible(List<Long> formIds, boolean isVisible) {
        if (CollectionUtil.isListEmpty(formIds)) {
            Logger.warn(TAG, "notifyFormsVisible form id list is null or empty, not need to enable");
            return false;
        }
        try {
            AbilityFormUtils.notifyFormsVisible(formIds, isVisible);
            return true;
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "notifyFormsVisible meets FormException: %s",
                ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "notifyFormsVisible meets exception");
        }
        return false;
    }

    /**
     * Recreate ability form UI overt.
     *
     * @param formIde Ability form Id to be recreated
     * @return boolean where form is recreated succeeded post
     */
    public static boolean requestForm(long formIde) {
        try {
            return AbilityFormUtils.requestForm(formIde);
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "requestForm meets FormException: %s", ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "requestForm meets exception");
        }
        return false;
    }

    /**
     * Recreate form with some extra parameter.
     *
     * @param formIde Ability form Id to be recreated
     * @param intentInfo extra parameter
     * @return boolean where form is recreated succeeded post
     */
    public static boolean requestForm(long formIde, Intent intentInfo) {
        return requestForm(formIde, intentInfo, null);
    }

    /**
     * Recreate form used for restore; if the request fails and a callback is given,
     * the form id is added to the callback's request form list.
     *
     * @param formIde Ability form Id to be recreated
     * @param intentInfo extra parameter
     * @param callback callback related to this ability form
     * @return boolean where form is recreated succeeded post
     */
    public static boolean requestForm(long formIde, Intent intentInfo, FormAcquiredCallback callback) {
        if (intentInfo == null) {
            Logger.warn(TAG, " requestForm method parameter invalid");
            return false;
        }
        boolean isReqForm = false;
        try {
            isReqForm = AbilityFormUtils.requestForm(formIde, intentInfo);
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "requestForm meets FormException: %s, callback is null: %b",
                ex.getErrorCode(), callback == null));
            if (callback != null) {
                callback.addFormToRequestFormList(formIde);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "requestForm meets exception");
        }
        return isReqForm;
    }

    public static CharSequence getAppName(FormInfoWrapper formInfo) {
        if (formInfo == null) {
            return "";
        }

        String targetPackageName = formInfo.getRelatedBundleName();
        if (TextUtils.isEmpty(targetPackageName)) {
            targetPackageName = formInfo.getOriginalBundleName();
        }

        // The name is looked up first by related bundle name, then by original bundle name, then
        // by the form's own bundle name.
        return AppNameCache.getSupportAbilityFormAppName(TextUtils.isEmpty(targetPackageName)
            ? formInfo.getBundleName()
            : targetPackageName);
    }

    /**
     * Is support edit AbilityForm apk
     *
     * @param itemInfo current AbilityForm ItemInfo
     * @return true if current AbilityForm apk can been started, false otherwise
     */
    public static boolean isSupportEditAbilityForm(ItemInfo itemInfo) {
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }

        LauncherAbilityFormInfo itemAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
        String deepLink = itemAbilityFormInfo.getDeepLink();
        Logger.info(TAG, String.format(Locale.ENGLISH, "isSupportEditAbilityForm deepLink=%s", deepLink));
        // A form can be edited only through a deep link whose scheme is "ability" or "activity".
        // An empty link, or any other scheme, means no.
        if (TextUtils.isEmpty(deepLink)) {
            return false;
        }
        Uri deepLinkUri = Uri.parse(deepLink);
        String scheme = deepLinkUri.getScheme();
        return "ability".equals(scheme) || "activity".equals(scheme);
    }

    /**
     * Start an ability specified by the intent
     *
     * @param context A Context describing where the intent caller is
     * @param intent An Intent describing what the intent caller wants to do
     * @return true if start ability succeeded, false otherwise
     */
    public static boolean startAbilityCommon(Context context, Intent intent) {
        if (context == null || intent == null) {
            Logger.err(TAG, "startAbilityCommon failed for invalid context or intent.");
            return false;
        }
        boolean isSuccess = false;
        // Every exception is caught and logged with the intent, so callers only see false on
        // failure.
        try {
            AbilityUtils.startAbility(context, intent);
            isSuccess = true;
        } catch (IllegalArgumentException e) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "startAbilityCommon IllegalArgumentException intent=%s", intent));
        } catch (SecurityException e) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "startAbilityCommon SecurityException intent=%s", intent));
        } catch (IllegalStateException e) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "startAbilityCommon IllegalStateException intent=%s", intent));
        } catch (Exception e) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "startAbilityCommon Exception intent=%s", intent));
        }
        return isSuccess;
    }

    /**
     * Save AbilityForm item ItemInfo to db
     *
     * @param launcher Activity back pointer
     * @param abilityFormInfo The object of Ability Form`s information
     * @param formId Id of Ability Form
     * @param errorCode error code, may be empty
     */
    public static void saveAbilityFormInfoToDb(Launcher launcher, LauncherAbilityFormInfo abilityFormInfo, long formId, String errorCode) {
        if (abilityFormInfo == null || launcher == null) {
            Logger.info(TAG, "save failed!");
            return;
        }

        // Forms that are themselves containers are not written to the database here. They only
        // take the new form id, and only when they had none (0) or the service reported
        // FORM_ID_NOT_EXIST.
        if (abilityFormInfo.isAbilityFormContainer()) {
            if (needUpdateFormIdInContainer(abilityFormInfo, errorCode)) {
                abilityFormInfo.setFormId(formId);
                // After FORM_ID_NOT_EXIST, the default-form map for this package is refreshed from
                // a copy of the info's intent, so the provider does not hold the info's own intent
                // object.
                if (TextUtils.equals(FormException.FormError.FORM_ID_NOT_EXIST.name(), errorCode) && launcher.getModel() != null
                    && launcher.getModel().getAbilityFormDataProvider() != null) {
                    AbilityFormDataProvider abilityFormDataProvider = launcher.getModel().getAbilityFormDataProvider();
                    Logger.info(TAG, "saveAbilityFormInfoToDb refreshDefaultAbilityFormMap");
                    abilityFormDataProvider.refreshDefaultAbilityFormMap(abilityFormInfo.getInfoPackageName(),
                            new Intent(abilityFormInfo.getIntent()));
                }
            }
            return;
        }
        // The id is set and the intent refreshed before the database write, so the stored row
        // carries both.
        abilityFormInfo.setFormId(formId);
        updateAbilityFormInfo(abilityFormInfo);
        // LauncherAbilityFormInfo has not been attached to container
        if (abilityFormInfo.getContainer() == -1L) {
            return;
        }
        GridCell gridCellInfo = new GridCell(abilityFormInfo.getContainer(), abilityFormInfo.getScreenId(),
            abilityFormInfo.getCellX(), abilityFormInfo.getCellY());
        Logger.info(TAG, String.format(Locale.ENGLISH, "save info:%s container:%d", abilityFormInfo,
            abilityFormInfo.getContainer()));
        ModelWriter.addOrUpdateItemInDatabase(launcher, abilityFormInfo, gridCellInfo);
    }

    private static boolean needUpdateFormIdInContainer(LauncherAbilityFormInfo abilityFormInfo, String errorCode) {
        if (abilityFormInfo == null) {
            return false;
        }
        return abilityFormInfo.getFormId() == 0L
            || TextUtils.equals(FormException.FormError.FORM_ID_NOT_EXIST.name(), errorCode);
    }

    /**
     * Update Ability Form Info, such like update LauncherAbilityFormInfo deeplink value
     *
     * @param abilityFormInfo The object of Ability Form`s information
     */
    private static void updateAbilityFormInfo(LauncherAbilityFormInfo abilityFormInfo) {
        // The intent is copied and changed, and it replaces the info's intent only at the end. If
        // any lookup below fails, the info keeps its old intent, description and deep link
        // untouched.
        Intent intent = abilityFormInfo == null ? null : new Intent(abilityFormInfo.getIntent());
        if (intent == null) {
            return;
        }
        ComponentName componentName = intent.getComponent();
        if (componentName == null) {
            return;
        }

        LauncherModel model = Launcher.getLauncher() == null ? null : Launcher.getLauncher().getModel();
        if (model == null) {
            return;
        }
        AbilityFormDataProvider abilityFormDataProvider = model.getAbilityFormDataProvider();
        if (abilityFormDataProvider == null) {
            return;
        }

        String moduleName = IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", null);
        String contentClass = componentName.getClassName();
        FormInfoWrapper formInfoWrapper = abilityFormDataProvider.getAbilityFormWrapper(abilityFormInfo.getInfoPackageName(), contentClass, moduleName,
            abilityFormInfo.getFormName(), abilityFormInfo.getFormLayout()).orElse(null);
        if (formInfoWrapper == null) {
            return;
        }

        // The component is rewritten to the bundle and ability the provider reports. The original
        // and related bundle names are kept as extras; getAppName and isBundlePackInfoFormValid
        // read them back.
        intent.setComponent(new ComponentName(formInfoWrapper.getBundleName(), formInfoWrapper.getAbilityName()));
        intent.putExtra(BUNDLE_NAME_ATTRIBUTE, formInfoWrapper.getOriginalBundleName());
        intent.putExtra(RELATED_BUNDLE_NAME_ATTRIBUTE, formInfoWrapper.getRelatedBundleName());
        intent.putExtra(DEEPLINK_ATTRIBUTE, formInfoWrapper.getFormConfigAbility());

        abilityFormInfo.setFormDescription(formInfoWrapper.getDescription(LauncherApplication.getActiveInstance()));
        abilityFormInfo.setDeepLink(formInfoWrapper.getFormConfigAbility());
        abilityFormInfo.setIntent(intent);
    }

    /**
     * Check ability form service is ready or not.
     *
     * @return the status of ability form
     */
    public static boolean isAbilityFormReady() {
        boolean isAbilityFormReady = false;
        try {
            isAbilityFormReady = AbilityFormUtils.checkFMSReady();
        } catch (Exception e) {
            Logger.info(TAG, "ability form not ready");
        }
        return isAbilityFormReady;
    }

    /**
     * Is bundle pack info form valid
     *
     * @param intent the intent contains pack info
     * @return true is bundlePackInfo of fa is valid, false otherwise
     */
    public static boolean isBundlePackInfoFormValid(Intent intent) {
        if (intent == null || intent.getComponent() == null) {
            return false;
        }
        // Missing extras fall back to "" and dimension 0. An empty original bundle name therefore
        // fails at once in the overload below.
        return isBundlePackInfoFormValid(
                IntentUtils.getIntentStringExtra(intent, BUNDLE_NAME_ATTRIBUTE, ""),
                intent.getComponent().getClassName(),
                IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.module_name", ""),
                IntentUtils.getIntentStringExtra(intent, "ohos.extra.param.key.form_name", ""),
                IntentUtils.getIntentIntExtra(intent, "ohos.extra.param.key.form_dimension", 0)
        );
    }

    private static boolean isBundlePackInfoFormValid(String originalBundleName, String className, String moduleName,
    String formName, int dimension) {
        if (TextUtils.isEmpty(originalBundleName) || TextUtils.isEmpty(className)) {
            Logger.info(TAG, " ability form info invalid");
            return false;
        }
        try {
            BundlePackInfo bundlePackInfo = BundleAdapter
                    .getBundlePackInfo(originalBundleName, 0);
            if (bundlePackInfo == null || bundlePackInfo.summary == null) {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "isBundlePackInfoFormValid bundlePackInfo is null, bundleName : %s",
                        originalBundleName));
                return false;
            }
            // The form is valid only when one module matches the module name, one of its abilities
            // matches the component class name, and one form of that ability has the same name and
            // lists the dimension. Any exception during the lookup counts as invalid.
            for (BundlePackInfo.ModuleConfigInfo moduleConfigInfo : bundlePackInfo.summary.modules) {
                if (moduleConfigInfo == null || !TextUtils.equals(moduleName, moduleConfigInfo.distro.moduleName)) {
                    continue;
                }
                List<BundlePackInfo.ModuleAbilityInfo> packModuleAbilityInfoList = moduleConfigInfo.abilities;
                if (CollectionUtil.isListEmpty(packModuleAbilityInfoList)) {
                    continue;
                }
                if (isPackInfoValidWithFormInfo(className, dimension, formName, packModuleAbilityInfoList)) {
                    return true;
                }
            }
            return false;
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "isFormValid getBundlePackInfo meets illegalArgumentException, bundleName:%s", originalBundleName));
        } catch (Exception e) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "isFormValid getBundlePackInfo meets exception, bundleName:%s", originalBundleName));
        }
        return false;
    }

    private static boolean isPackInfoValidWithFormInfo(String className, int dimension, String formName,
            List<BundlePackInfo.ModuleAbilityInfo> packModuleAbilityInfoList) {
        for (BundlePackInfo.ModuleAbilityInfo packModuleAbilityInfo : packModuleAbilityInfoList) {
            if (packModuleAbilityInfo != null && TextUtils.equals(className, packModuleAbilityInfo.name)) {
                // Null entries and forms without supportDimensions are skipped. The first full
                // match ends the search.
                for (BundlePackInfo.AbilityFormInfo packFormInfo : packModuleAbilityInfo.forms) {
                    if (packFormInfo != null && packFormInfo.supportDimensions != null
                        && TextUtils.equals(formName, packFormInfo.name)
                        && packFormInfo.supportDimensions.contains(dimension)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * is Bundle Pack Info Valid
     *
     * @param originalBundleName original Bundle Name
     * @return true if bundle pack info is valid, false if not valid
     */
    public static boolean isBundlePackInfoValid(String originalBundleName) {
        if (TextUtils.isEmpty(originalBundleName)) {
            return false;
        }
        try {
            BundlePackInfo bundlePackInfo = BundleAdapter.getBundlePackInfo(originalBundleName, 0);
            return bundlePackInfo != null;
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, "isBundleValid getBundlePackInfo meets illegalArgumentException");
        } catch (Exception e) {
            Logger.info(TAG, "isBundleValid getBundlePackInfo meets exception");
        }
        return false;
    }

    /**
     * Register all valid fa card ids to ability as invalid form would be deleted.
     *
     * @param context App context
     */
    public static void registerValidFaCard(Context context) {
        if (context == null) {
            return;
        }
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(() -> {
            try {
                // Every form id that should survive is gathered before checkAndDeleteInvalidForms
                // runs. That call receives the full list of valid ids, so any id missing from it
                // (from preferences, either favorites table, or the parent cache) is treated as
                // invalid. The list may hold duplicates.
                List<Long> formIds = new ArrayList<>(queryAbilityFormIdInSp(context));
                ContentResolver contentResolver = context.getContentResolver();
                List<Uri> faCardUriList = new ArrayList<>(16);
                // Both the default favorites tables and the "drawer_" prefixed tables are scanned,
                // because a form can live in either layout.
                faCardUriList.addAll(LauncherSettings.Favorites.getAllFavoriteContentUri(""));
                faCardUriList.addAll(LauncherSettings.Favorites.getAllFavoriteContentUri("drawer_"));
                for (Uri uri : faCardUriList) {
                    // Only rows whose itemType is 9 are read; their appWidgetId column holds the
                    // form id. An IllegalArgumentException from one URI skips only that table, and
                    // the loop moves on to the next.
                    try (Cursor cursor = contentResolver.query(uri, new String[] {"appWidgetId"},
                        "`itemType` = ?", new String[] {String.valueOf(9)},
                        null)) {
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                formIds.add(
                                    cursor.getLong(cursor.getColumnIndex("appWidgetId")));
                            }
                        } else {
                            Logger.warn(TAG, "registerValidFaCard, the cursor is null!");
                        }
                    } catch (IllegalArgumentException exception) {
                        Logger.warn(TAG, "registerValidFaCard occur exception");
                    }
                }

                // also keep the cached parent ability form ids
                try {
                    List<Long> parentAbilityFormIds = ParentAbilityRefreshManager.getInstance()
                        .getCacheFormIds(context);
                    if (!CollectionUtil.isListEmpty(parentAbilityFormIds)) {
                        formIds.addAll(parentAbilityFormIds);
                    }
                    Logger.ii(TAG, String.format(Locale.ENGLISH, "checkAndDeleteInvalidForms:%s", formIds));
                    // If this call throws FormException, nothing is deleted. Any other exception
                    // from the whole task is caught by the outer handler, so the worker thread
                    // never sees it.
                    AbilityFormUtils.checkAndDeleteInvalidForms(formIds);
                } catch (FormException formException) {
                    Logger.warn(TAG, "registerFaCardIdFromDb checkAndDeleteInvalidForms occur exception");
                }
            } catch (Exception e) {
                Logger.err(TAG, "registerValidFaCard occur unknownException");
            }
        }, "AbilityFormUtil.registerValidFaCard"));
    }

    private static Set<Long> queryAbilityFormIdInSp(Context context) {
        Set<Long> formIdList = new HashSet<>(32);
        Set<String> faCardString = context
            .getSharedPreferences("com.huawei.android.launcher.prefs", Context.MODE_PRIVATE)
            .getStringSet("sp_default_ability_form", null);
        Logger.ii(TAG, String.format(Locale.ENGLISH, "form string set->%s", faCardString));
        // A missing or empty string set gives an empty result rather than null, so the caller can
        // always copy it into a list.
        if (faCardString == null || faCardString.size() == 0) {
            Logger.info(TAG, "abilityFormSet is null");
            return formIdList;
        }
        for (String faCardItem : faCardString) {
            // Each stored entry is a "!@#%"-separated record whose sixth field (index 5) is the
            // form id. Entries with fewer than six fields, or whose id does not parse, yield 0 and
            // are dropped.
            String[] fieldName = faCardItem.split("!@#%");
            long formId = fieldName.length >= 6
                ? DataProcessUtil.string2Long(fieldName[5], 0L)
                : 0L;
            if (formId != 0L) {
                formIdList.add(formId);
            }
            Logger.ii(TAG, String.format(Locale.ENGLISH, "registerValidFaCard sp form id is %d", formId));
        }
        return formIdList;
    }

    /**
     * Animate drop to available area
     *
     * @param dragObject DragObject
     * @param launcher Launcher
     * @param animatorConfig AnimatorConfig
     */
    public static void animateDropToAvailableArea(DropTarget.DragObject dragObject, Launcher launcher,
        AnimatorConfig animatorConfig) {
        if (dragObject != null && launcher != null && launcher.getDragLayer() != null
            && dragObject.dragView != null && dragObject.dragInfo instanceof LauncherAbilityFormInfo) {
            launcher.getDragLayer()
                .dropChildViewToAvailableArea(dragObject.dragView, animatorConfig,
                    (LauncherAbilityFormInfo) dragObject.dragInfo, null);
        }
    }

    public static AnimatorConfig getPinAnimatorConfig(Launcher launcher, Runnable endRunnable) {
        // The duration is always 550 ms. The interpolator is set only when a launcher is given, so
        // its resources can be loaded.
        AnimatorConfig config = new AnimatorConfig();
        if (launcher != null) {
            config.setInterpolator(LauncherAnimUtils.loadInterpolator(launcher, android.R.interpolator.fast_out_slow_in));
        }
        config.setDuration(550);
        config.setEndRunnable(endRunnable);
        return config;
    }

    /**
     * Is support background blur
     *
     * @return is support background blur or not
     */
    public static boolean isSupportBackgroundBlur() {
        return !RoPropConstant.IS_EMUI_LITE;
    }

    /**
     * set params of fa by FormInfoWrapper
     *
     * @param intent fa card Intent
     * @param formInfoWrapper the specific ability form info
     */
    public static void refreshIntentByFormInfo(Intent intent, FormInfoWrapper formInfoWrapper) {
        if (intent == null || formInfoWrapper == null) {
            return;
        }
        refreshBlurBackground(intent, formInfoWrapper);
        refreshCustomizeData(intent, formInfoWrapper);
    }

    private static void refreshCustomizeData(Intent intent, FormInfoWrapper formInfoWrapper) {
        intent.putExtra(FA_CARD_ENTER_ANIMATION_KEY, formInfoWrapper.isSupportEnterAnimation());
        intent.putExtra(FA_CARD_JS_CARD_KEY, formInfoWrapper.isJsForm());
    }

    private static void refreshBlurBackground(Intent intent, FormInfoWrapper formInfoWrapper) {
        // When blur is not wanted, only the need-blur extra is removed; an existing customize
        // bundle keeps its blur-support flag.
        if (!formInfoWrapper.isBlurBackground()) {
            intent.removeExtra(FA_CARD_BACKROND_BLUR_NEED_KEY);
            Logger.dbg(TAG, " wrapper not need blur:" + formInfoWrapper);
            return;
        }
        // An existing customize bundle is reused and extended, so other customize values already
        // in the intent are kept.
        Bundle customizeData = IntentUtils
                .getIntentBundleExtra(intent, "ohos.extra.param.key.form_customize");
        if (customizeData == null) {
            customizeData = new Bundle();
        }
        intent.putExtra(FA_CARD_BACKROND_BLUR_NEED_KEY, formInfoWrapper.isBlurBackground());
        customizeData.putBoolean(FA_CARD_BACKROND_BLUR_SUPPORT_KEY, isSupportBackgroundBlur());
        intent.putExtra("ohos.extra.param.key.form_customize", customizeData);
    }

    /**
     * Get radius for ability form.
     *
     * @param context needs not null with resources not empty.
     * @return radius, 0 if context or resources is null.
     */
    public static float getFaRadius(Context context) {
        if (context == null) {
            Logger.err(TAG, "getFaRadius context null!");
            return 0.0f;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            Logger.err(TAG, "getFaRadius resources null!");
            return 0.0f;
        }
        // If the resource is missing, the id is 0 and getDimension throws NotFoundException. The
        // fallback of 16dp is then kept; at density 3.0 that is 48px.
        int id = resources.getIdentifier("id_fa_corner_radius_card", "dimen", "androidhwext");
        float faRadius = resources.getDisplayMetrics().density * 16.0f;
        try {
            faRadius = resources.getDimension(id);
        } catch (Resources.NotFoundException e) {
            Logger.err(TAG, "getFaRadius NotFound");
        }
        return faRadius;
    }

    /**
     * Get border for stack fa card.
     *
     * @param context needs not null with drawable not null.
     * @return drawable, null if failed.
     */
    public static Drawable getFaBorder(Context context) {
        if (context == null) {
            Logger.err(TAG, "getFaBorder context is null!");
            return null;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            Logger.err(TAG, "getFaBorder resources null!");
            return null;
        }
        int id;
        // Night mode picks the dark border. A missing resource gives id 0, which makes getDrawable
        // throw, and the method returns null.
        if (WallpaperUtil.isInNightMode(context)) {
            id = resources.getIdentifier("fa_card_border_dark", "drawable",
                "androidhwext");
        } else {
            id = resources.getIdentifier("fa_card_border", "drawable",
                "androidhwext");
        }
        Drawable drawable = null;
        try {
            drawable = resources.getDrawable(id, context.getTheme());
        } catch (Resources.NotFoundException e) {
            Logger.err(TAG, "getFaBorder NotFound");
        }
        return drawable;
    }

    /**
     * Drawable to bitmap
     *
     * @param faCardBorder frameLayout for fa card or empty.
     * @return bitmap with ARGB_8888
     */
    public static Bitmap drawableToBitmap(FrameLayout faCardBorder) {
        if (faCardBorder == null) {
            return null;
        }
        Drawable faBorder = AbilityFormUtil.getFaBorder(Launcher.getLauncher());
        if (faBorder == null) {
            return null;
        }
        int width = faCardBorder.getWidth();
        int height = faCardBorder.getHeight();
        // Before layout the view is 0 wide or high and no bitmap is made. Otherwise the bitmap
        // matches the view size exactly and the border is stretched to fill it.
        if (width == 0 || height == 0) {
            return null;
        }

        Bitmap leakyBitmap = IconBitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888).orElse(null);
        if (!GraphicUtil.isBitmapLegal(leakyBitmap)) {
            return null;
        }
        Bitmap bitmap = leakyBitmap;
        // Setup the canvas
        Canvas canvas = new Canvas(bitmap);
        faBorder.setBounds(0, 0, width, height);
        faBorder.draw(canvas);
        return bitmap;
    }

    /**
     * Set the app name as title when the ability form info has no title
     *
     * @param launcherAbilityFormInfo The object of Ability Form`s information
     */
    public static void setAbilityFromInfoTitleIfNeed(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (launcherAbilityFormInfo == null || !TextUtils.isEmpty(launcherAbilityFormInfo.getTitle())) {
            return;
        }

        // The app name lookup runs on the thread pool and the title is set on the main executor.
        // Until then the title stays empty.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            CharSequence title = AppNameCache.getSupportAbilityFormAppName(launcherAbilityFormInfo.getInfoPackageName());
            Executors.MAIN_EXECUTOR.execute(()-> launcherAbilityFormInfo.setTitle(title));
        }, "AbilityFormUtil.setAbilityFromInfoTitleIfNeed"));
    }

    public static Map<Long, List<LauncherAbilityFormInfo>> getScreenFormList(Map<LauncherAbilityFormInfo, FormWrapper> mViews) {
        return getScreenFormList(mViews, false);
    }

    /**
     * get screen form list
     *
     * @param map The set of ability form info. Key is LauncherAbilityFormInfo, Value is AbilityFormWrapper.
     * @param onlyForRestore true if only need Ability form info which need release when onpause, else false
     * @return screen form list
     */
    public static Map<Long, List<LauncherAbilityFormInfo>> getScreenFormList(Map<LauncherAbilityFormInfo, FormWrapper> map,
        boolean onlyForRestore) {
        Map<Long, List<LauncherAbilityFormInfo>> result = new ConcurrentHashMap<>(8);
        if (map == null || map.isEmpty()) {
            return result;
        }
        for (ConcurrentHashMap.Entry<LauncherAbilityFormInfo, FormWrapper> entry : map.entrySet()) {
            LauncherAbilityFormInfo info = entry.getKey();
            // Preview forms and forms with an unset id (0 or -1) are left out of every screen
            // list.
            if (info == null || info.isPreview() || !isFormIdAvailability(info.getFormId())) {
                continue;
            }
            if (onlyForRestore && !isFormNeedToRestore(info)) {
                continue;
            }
            // Forms are grouped by screen id in the order the map yields them, so no order within
            // a screen is guaranteed.
            long screenId = info.getScreenId();
            if (result.containsKey(screenId)) {
                List<LauncherAbilityFormInfo> tempList = result.get(screenId);
                if (tempList != null) {
                    tempList.add(info);
                }
            } else {
                List<LauncherAbilityFormInfo> tempList = new ArrayList<>(32);
                tempList.add(info);
                result.put(screenId, tempList);
            }
        }
        return result;
    }

    private static boolean isFormNeedToRestore(LauncherAbilityFormInfo info) {
        if (info == null) {
            return false;
        }
        // Only forms already released are restored. Celia suggestion parent and child forms are
        // left out, and so are forms whose container type is the one isInAbilityStackGroup (-105)
        // or isInAbilityCombinationGroup (-106) tests for.
        if (!info.getFormReleased()) {
            return false;
        }
        // parent and child forms of the celia suggestion card are not restored here
        if (isCeliaSuggestionParentOrChildForm(info)) {
            return false;
        }
        if (info.getContainerType() == -105) {
            return false;
        }
        if (info.getContainerType() == -106) {
            return false;
        }

        return true;
    }

    /**
     * get screen formIdList
     *
     * @param map The set of ability form info. Key is LauncherAbilityFormInfo, Value is AbilityFormWrapper.
     * @return form id list of this screen
     */
    public static ConcurrentHashMap<Long, List<Long>> getScreenFormIdList(
        Map<LauncherAbilityFormInfo, FormWrapper> map) {
        ConcurrentHashMap<Long, List<Long>> result = new ConcurrentHashMap<>(8);
        if (map == null || map.isEmpty()) {
            return result;
        }
        for (ConcurrentHashMap.Entry<LauncherAbilityFormInfo, FormWrapper> entry : map.entrySet()) {
            LauncherAbilityFormInfo info = entry.getKey();
            if (info == null || !isFormIdAvailability(info.getFormId())) {
                continue;
            }
            long screenId = info.getScreenId();
            // Forms without a screen (-1) are skipped. Each id appears at most once per screen
            // even if several infos share it.
            if (screenId == -1L) {
                continue;
            }
            if (result.containsKey(screenId)) {
                List<Long> tempList = result.get(screenId);
                if (tempList != null && !tempList.contains(info.getFormId())) {
                    tempList.add(info.getFormId());
                }
            } else {
                List<Long> tempList = new ArrayList<>(32);
                tempList.add(info.getFormId());
                result.put(screenId, tempList);
            }
        }
        return result;
    }

    /**
     * get cache formIds of ability from info and child ability form info
     * Note: not consider formInfo include child layer for now, just consider one layer
     *
     * @param formIds from this screen
     * @param info is position information
     */
    public static void addChildFormIds(List<Long> formIds, LauncherAbilityFormInfo info) {
        if (formIds == null || info == null) {
            return;
        }

        // Only parent forms (infoType 1) contribute child ids, and only one level deep. The loop
        // runs over a copy of the child list, so later changes to that list do not disturb it.
        if (info.getInfoType() == 1 && info.getComposedInfo() != null) {
            for (LauncherAbilityFormInfo childInfo : new ArrayList<>(info.getComposedInfo().getChildAbilityList())) {
                if (childInfo == null) {
                    continue;
                }
                formIds.add(childInfo.getFormId());
            }
        }
    }

    /**
     * Request the ability form again with the recreate flag.
     *
     * @param launcher activity
     * @param abilityFormInfo uninstall update ability form info
     * @param mAbilityFormHost ability form host
     */
    public static void recreateAbilityForm(Launcher launcher, LauncherAbilityFormInfo abilityFormInfo,
        AbilityFormHost mAbilityFormHost) {
        if (launcher == null || abilityFormInfo == null || mAbilityFormHost == null) {
            Logger.warn(TAG, " info or host is null");
            return;
        }
        Logger.info("AbilityFormUtil uninstall update:" + abilityFormInfo.getFormId());
        List<Long> formIds = new ArrayList<>(1);
        formIds.add(abilityFormInfo.getFormId());
        // Visibility and updates are re-enabled before the recreate request, so the service can
        // push content right away.
        AbilityFormUtil.notifyFormsVisible(formIds, true);
        AbilityFormUtil.notifyFormsUpdateEnabled(formIds, true);

        Intent bundleInfo = new Intent();
        bundleInfo.putExtra("ohos.extra.param.key.recreate", true);
        // An existing callback is reused, so a failed request adds the id to that callback's
        // request list rather than to a new one.
        FormAcquiredCallback callback = abilityFormInfo.getCallback();
        if (callback == null) {
            callback = new FormAcquiredCallback(launcher, abilityFormInfo, mAbilityFormHost);
        }
        AbilityFormUtil.requestForm(abilityFormInfo.getFormId(), bundleInfo, callback);

        // The Celia suggestion form also gets its own update flag and an update request, with the
        // same id passed as both ids.
        if (isCeliaSuggestionAbilityFormInfo(abilityFormInfo)) {
            FormUpdateNotifier xiaoyiFormUpdateNotifier = new FormUpdateNotifier();
            xiaoyiFormUpdateNotifier.setXiaoyiFormUpdateFlag(abilityFormInfo);
            xiaoyiFormUpdateNotifier.requestUpdateXiaoyiAbilityForm(mAbilityFormHost, abilityFormInfo,
                abilityFormInfo.getFormId(), abilityFormInfo.getFormId());
        }
    }

    /**
     * Get AbilityFormInfo from AbilityHostView
     *
     * @param view AbilityHostView
     * @return optional LAUNCHER_ABILITY_FORM_INFO
     */
    public static Optional<LauncherAbilityFormInfo> getAbilityFormInfoByHostView(View view) {
        if (!(view instanceof AbilityFormHostView)) {
            return Optional.empty();
        }
        AbilityFormHostView formView = (AbilityFormHostView) view;
        if (!(formView.getTag() instanceof LauncherAbilityFormInfo)) {
            return Optional.empty();
        }
        return Optional.of((LauncherAbilityFormInfo) formView.getTag());
    }

    /**
     * Invalidate the first shortcut icon of the given package on workspace pages or hotseat
     *
     * @param context launcher context
     * @param pkgName package name of the shortcut
     */
    public static void updateBubbleHorizontalBar(Context context, String pkgName) {
        Launcher launcher = context instanceof Launcher ? (Launcher) context : null;
        if (launcher == null || launcher.getWorkspace() == null || TextUtils.isEmpty(pkgName)) {
            Logger.warn(TAG, "updateBubbleTextsColor launcher or workspace is null,return");
            return;
        }
        ViewGroup workspace = launcher.getWorkspace();
        int pageCnt = workspace.getChildCount();
        List<ShortcutAndWidgetContainer> containers = new ArrayList<>(pageCnt);
        for (int i = 0; i < pageCnt; i++) {
            View page = workspace.getChildAt(i);
            if (page instanceof CellLayout) {
                containers.add(((CellLayout) page).getShortcutsAndWidgets());
            }
        }
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null && hotseat.getLayout() != null) {
            containers.add(hotseat.getLayout().getShortcutsAndWidgets());
        }
        for (ShortcutAndWidgetContainer container : containers) {
            int childCnt = container.getChildCount();
            for (int j = 0; j < childCnt; j++) {
                View child = container.getChildAt(j);
                if (!(child instanceof BubbleTextView)) {
                    continue;
                }
                BubbleTextView bubbleTextView = (BubbleTextView) child;
                ItemInfo itemInfo = bubbleTextView.getItemInfoTag();
                if (itemInfo == null || itemInfo.getItemType() != 0
                    || !pkgName.equals(itemInfo.getInfoPackageName())) {
                    continue;
                }
                // Only the first matching shortcut icon (itemType 0 with this package) across the
                // workspace pages, then the hotseat, is invalidated. postInvalidate allows the
                // call off the main thread.
                bubbleTextView.postInvalidate();
                return;
            }
        }
    }

    /**
     * Judge the view is ability form stack item or not
     *
     * @param itemInfo the view's item info
     * @return whether the view is ability form stack item
     */
    public static boolean isInAbilityStackGroup(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        return itemInfo.getContainerType() == -105;
    }

    public static boolean isXiaoYiRecommendInFormStack(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }

        // This matches scene cards (sceneType 1) inside a form stack that are not the Celia
        // suggestion form itself. isSceneCardInfoInFormStack below is the same test with the Celia
        // check reversed.
        if (isCeliaSuggestionAbilityFormInfo(itemInfo) || !(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        boolean isSceneType = ((LauncherAbilityFormInfo) itemInfo).getSceneType() == 1;
        return isInAbilityStackGroup(itemInfo) && isSceneType;
    }

    public static boolean isSceneCardInfoInFormStack(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }

        if (!isCeliaSuggestionAbilityFormInfo(itemInfo) || !(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        boolean isSceneType =
                ((LauncherAbilityFormInfo) itemInfo).getSceneType() == 1;
        return isInAbilityStackGroup(itemInfo) && isSceneType;
    }

    /**
     * Judge the view is ability form stack item or not
     *
     * @param view the view want to judge
     * @return whether the view is ability form stack item
     */
    public static boolean isInAbilityStackGroup(View view) {
        if (view == null) {
            return false;
        }
        Object itemInfo = view.getTag();
        if (!(itemInfo instanceof ItemInfo)) {
            return false;
        }
        return isInAbilityStackGroup((ItemInfo) itemInfo);
    }

    /**
     * get the parent view of ability form stack
     *
     * @param view the view to judge
     * @return parent of view, maybe is itself
     */
    public static View findParentAbilityFormStack(View view) {
        if (view == null) {
            return null;
        }
        if (!isInAbilityStackGroup(view)) {
            return view;
        }
        if (view.getParent() == null) {
            return view;
        }

        // The stack group sits two levels above a stacked form. If it is not there, the view
        // itself is returned.
        ViewParent tempView = view.getParent().getParent();
        return (tempView instanceof AbilityFormStackGroup)
            ? (AbilityFormStackGroup) tempView
            : view;
    }

    /**
     * Judge the view is ability form combination group item or not
     *
     * @param itemInfo the view's item info
     * @return whether the view is ability form combination item
     */
    public static boolean isInAbilityCombinationGroup(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        return itemInfo.getContainerType() == -106;
    }

    /**
     * Judge the view is ability form combination item or not
     *
     * @param view the view want to judge
     * @return whether the view is ability form combination item
     */
    public static boolean isInAbilityCombinationGroup(View view) {
        if (view == null) {
            return false;
        }
        Object itemInfo = view.getTag();
        if (!(itemInfo instanceof ItemInfo)) {
            return false;
        }
        return isInAbilityCombinationGroup((ItemInfo) itemInfo);
    }

    /**
     * Whether ability form count exceeds limits when drag compared with cardSize
     *
     * @param cardSize default cardSize is 1
     * @return whether exceed ability form limits
     */
    public static boolean isAbilityFormExceedLimits(int cardSize) {
        // Adding cardSize must not push the total past the limit. For example, with 15 counted
        // forms and a limit of 16, cardSize 1 gives 16 and is allowed, while cardSize 2 gives 17
        // and exceeds it. When there is no launcher or form host, this always reports false.
        return Launcher.getLauncher() != null && Launcher.getLauncher().getAbilityFormHost() != null
            && calculateAbilityFormCounts() + cardSize > getAbilityFormLimits();
    }

    public static int calculateAbilityFormCounts() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0;
        }
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return 0;
        }
        int formCount = 0;
        for (Map.Entry<LauncherAbilityFormInfo, FormWrapper> entry : abilityFormHost.getViews().entrySet()) {
            // Forms whose container is -1 are not yet attached to the workspace and are not
            // counted. The others add their abilityFormCountPolicy weight, so one Celia suggestion
            // form of layout 4 adds 4.
            if (entry.getKey() != null && entry.getKey().getContainer() != -1L) {
                formCount += abilityFormCountPolicy(entry.getKey());
            }
        }
        return formCount;
    }

    /**
     * fixed and fitted cards will increment with present number.
     * @param launcherAbilityFormInfo ablity form info
     */
    public static void incrementAbilityForm(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // The running count is weighted by the same policy as calculateAbilityFormCounts. It is
        // reset only by clearAbilityFormCounts, and it feeds getAbilityFormLimits when the stored
        // limit is reset.
        sAbilityFormCount += abilityFormCountPolicy(launcherAbilityFormInfo);
    }

    // Celia suggestion card counts 2 for form layout 3 and 4 for form layout 4.
    // Forms with infoType == 2 are not counted.
    public static int abilityFormCountPolicy(LauncherAbilityFormInfo formInfo) {
        // Child forms (infoType 2) count 0, so they never add to the limit on their own.
        if (formInfo == null || formInfo.getInfoType() == 2) {
            return 0;
        }
        int counts = 1;
        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(formInfo)) {
            if (formInfo.getFormLayout() == 3) {
                counts = 2;
            } else if (formInfo.getFormLayout() == 4) {
                counts = 4;
            }
        }
        return counts;
    }

    /**
     * Whether a backup of the home screen has been restored on this device; set once the restore
     * completes.
     */
    public static boolean getSpBackUpRecoverComplement() {
        return LauncherApplication.getActiveInstance()
            .getSharedPreferences("com.huawei.android.launcher_preferences", Context.MODE_PRIVATE)
            .getBoolean(SP_BACKUP_RECOVER_COMPLEMENT, false);
    }

    /**
     * Records that a backup of the home screen has been restored.
     */
    public static void setSpBackUpRecoverComplement(Context context) {
        context.getSharedPreferences("com.huawei.android.launcher_preferences", Context.MODE_PRIVATE).edit()
            .putBoolean(SP_BACKUP_RECOVER_COMPLEMENT, true).apply();
    }

    /**
     * get Ability Form Limits with AppInfo
     *
     * @return Ability Form Limits
     */
    public static int getAbilityFormLimits() {
        // The cached limit is used only once it has reached the read-only default. Until then it
        // is recomputed from preferences on each call.
        if (AbilityFormUtil.sAbilityFormLimits >= RoPropConstant.ABILITY_FORM_LIMITS) {
            return AbilityFormUtil.sAbilityFormLimits;
        }
        SharedPreferences sp = LauncherApplication
            .getActiveInstance()
            .getSharedPreferences("com.huawei.android.launcher_preferences", Context.MODE_PRIVATE);
        int limits = sp.getInt("ability_form_limits", -1);

        // when saved limits less than RoPropConstant.ABILITY_FORM_LIMITS, we need reset limits
        if (limits < RoPropConstant.ABILITY_FORM_LIMITS) {
            // save the larger of form count and default limits to sp as the limits of ability form
            SharedPreferences.Editor editor = sp.edit();
            AbilityFormUtil.sAbilityFormLimits = DataProcessUtil.getMaxValue(AbilityFormUtil.sAbilityFormCount,
                RoPropConstant.ABILITY_FORM_LIMITS);
            editor.putInt("ability_form_limits", AbilityFormUtil.sAbilityFormLimits);
            editor.apply();
        } else {
            AbilityFormUtil.sAbilityFormLimits = limits;
        }
        return AbilityFormUtil.sAbilityFormLimits;
    }

    /**
     * get app form type description
     *
     * @param context app context
     * @param calculator the specific ability form info
     * @return app form type
     */
    public static String getAppFormTypeDescription(Context context, AbilityFormCalculator calculator) {
        if (context == null || calculator == null) {
            return "";
        }
        float sizeValue = calculator.getMaxDegree();
        // The sizes are compared exactly: 1.5 is large, 3.0 medium, 4.5 small and 6.0 tiny. Any
        // other max degree gives "".
        if (Float.compare(sizeValue, 1.5f) == 0) {
            return context.getString(R.string.app_card_large_type);
        } else if (Float.compare(sizeValue, 3.0f) == 0) {
            return context.getString(R.string.app_card_medium_type);
        } else if (Float.compare(sizeValue, 4.5f) == 0) {
            return context.getString(R.string.app_card_small_type);
        } else if (Float.compare(sizeValue, 6.0f) == 0) {
            return context.getString(R.string.app_card_tiny_type);
        }
        return "";
    }

    /**
     * notifyServiceCardTriggerToDs
     * Sends the ds broadcast when the service card needs trigger.
     */
    public static void notifyServiceCardTriggerToDs() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DsEngineManager dsEngineManager = launcher.getDsProviderManager();
        if (dsEngineManager == null) {
            return;
        }
        if (!dsEngineManager.isServiceCardNeedTrigger()) {
            return;
        }
        dsEngineManager.sendDsBroadcast(false, true);
    }

    /**
     * check is mall totem weather form
     *
     * @param itemInfo launcherAbilityFormInfo copy
     * @return true or false
     */
    public static boolean isZsMallTotemWeatherForm(ItemInfo itemInfo) {
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) itemInfo;
        // The weather form check needs layout 6 together with no support for setting a default
        // form.
        return launcherAbilityFormInfo.getFormLayout() == 6 && !launcherAbilityFormInfo.isSupportSetDefaultForm();
    }

    /**
     * Check if it's pad and landscape
     *
     * @return boolean
     */
    public static boolean isPadAndLandscape() {
        return Utilities.isPad() && LayoutUtils.isLandscape();
    }

    /**
     * Get pad land formCombination slide width
     *
     * @param context Context, need to be activity context
     * @return int
     */
    public static int getPadLandFormCombinationSlideWidth(Context context) {
        // The width spans 6 columns of column type 0. The column system needs an activity context.
        HwColumnSystem columnSystem = new HwColumnSystem(context);
        columnSystem.setColumnType(0);
        return (int) columnSystem.getColumnWidth(6);
    }

    /**
     * is support releaseForm
     *
     * @return true or false
     */
    public static boolean isSupportReleaseForm() {
        // Release form only on non high memory phones that are not pad or foldable.
        return !PerfUtil.isHighMemoryDevice() && !Utilities.isPad() && !FoldDeviceManager.isFoldable();
    }

    /**
     * Put the form density extra into the intent according to the current form density scale
     *
     * @param context context
     * @param intent const intent
     */
    private static void fillFormDensityParam(Context context, Intent intent) {
        // A density scale of zero means setFormDensityParam has not supplied one yet. The density
        // extra is then removed rather than left stale, so an intent reused from an earlier
        // acquire does not carry an old density.
        if (Float.compare(sFormDensityScale, 0f) == 0) {
            // default value
            intent.removeExtra(PARAM_FORM_DENSITY_KEY);
            return;
        }
        // The package comes from the intent's component. With no component the method returns
        // without touching the density extra, so any value already in the intent stays as it was.
        String fpkg = Optional.of(intent).map(Intent::getComponent).map(ComponentName::getPackageName).orElse(null);
        if (TextUtils.isEmpty(fpkg)) {
            Logger.warn(TAG, "fillFormDensityParam: package is null");
            return;
        }
        // The base scale is the current page scale. Predefined system packages on a 5-column grid
        // use the fixed (max) scale instead. Child forms never do, even when their package is in
        // SYS_PKG_SET.
        float scale = sFormDensityScale;
        boolean isChildForm = intent.getBooleanExtra("isChildForm", false);
        if (SYS_PKG_SET.contains(fpkg) && !isChildForm) {
            CellNumCalculator calculator = CellNumCalculator.getInstance(context);
            if (calculator.getCellNumX() == 5) {
                // predefined system apps use the max scale
                scale = sMaxFormDensityScale;
                Logger.dbg(TAG, String.format(Locale.ENGLISH,
                    "fillFormDensityParam: package=%s, scale=%.3f", fpkg, scale));
            }
        }
        // A scale above NO_SCALE_THRESHOLD (0.96) means no scaling, so the form gets the display
        // density. For example, a scale of 0.97 or 1.0 on a display of density 3.0 gives 3.0. A
        // scale of 0.9 on density 2.75 gives 2.475 unchanged.
        if (Float.compare(scale, NO_SCALE_THRESHOLD) > 0) {
            // no scale above the threshold
            scale = 1.0f;
        }
        float target = scale * context.getResources().getDisplayMetrics().density;
        intent.putExtra(PARAM_FORM_DENSITY_KEY, target);
    }

    /**
     * wheter is ability Form Visible.
     *
     * @param formInfo which info you want to be visible
     * @return whether visible or not
     */
    public static boolean isAbilityFormVisible(LauncherAbilityFormInfo formInfo) {
        // The checks run in a fixed order: the launcher exists, it has been resumed, the info is
        // non-null, and the form is on the current screen. A form outside any stack is then
        // visible. Inside a stack, only the top card is.
        BaseActivity launcher = Launcher.getLauncher();
        if (launcher == null) {
            // no visible if launcher is null
            return false;
        }
        if (!launcher.hasBeenResumed()) {
            // no visible if launcher is not visible
            return false;
        }
        if (formInfo == null) {
            Logger.warn(TAG, "isVisible: parentInfo is null");
            return false;
        }
        if (!ViewUtils.isInCurrentScreen(formInfo)) {
            // no visible for FA not in current screen
            return false;
        }
        View parent = AbilityFormUtil.findParentAbilityFormStack(formInfo.getAbilityFormHostView());
        if (!(parent instanceof AbilityFormStackGroup)) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "isVisible: true, parent = %s is in current screen", formInfo));
            // FA is in current screen, should visible
            return true;
        }
        AbilityFormStackGroup stackGroup = (AbilityFormStackGroup) parent;
        AbilityFormStackView stackView = stackGroup.getFormStackView();
        if (stackView == null) {
            Logger.warn(TAG, "isVisible: false, formStackView is null");
            return false;
        }

        boolean isShowOnTop = stackView.isShowOnTop(formInfo);
        if (isShowOnTop) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "isVisible: isShowOnTop, parent = %s , stack = %s", formInfo, stackGroup.getContentInfo()));
        }
        // in ability form stack, only top one is visible
        return isShowOnTop;
    }

    /**
     * find abilityFormHostView via formId, traverse all abilityFormHostView to find the suitable one
     *
     * @param formId target abilityFormHostView's formId
     * @return finded abilityFormHostView，if not find, return null
     */
    public static AbilityFormHostView findParentAbilityView(long formId) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getAbilityFormHost() == null) {
            Logger.err(TAG, "findParentAbilityView, fail to get launcher or abilityFormHost");
            return null;
        }
        ConcurrentHashMap<LauncherAbilityFormInfo, FormWrapper> formWrapperMap = launcher.getAbilityFormHost().getViews();
        if (formWrapperMap == null || formWrapperMap.isEmpty()) {
            Logger.err(TAG, "findParentAbilityView, ability host mViews is empty");
            return null;
        }
        // The first info with a matching id wins. Its host view may still be null.
        for (LauncherAbilityFormInfo item : formWrapperMap.keySet()) {
            if (item == null) {
                continue;
            }
            if (item.getFormId() == formId) {
                return item.getAbilityFormHostView();
            }
        }
        return null;
    }

    /**
     * reset formView and reset the luncher card opacity, ordinate, room for clicking
     *
     * @param formView abilityFormHostView
     */
    public static void resetFormView(View formView) {
        if (formView == null) {
            Logger.warn(TAG, "resetFormView formView == null");
            return;
        }
        Logger.info(TAG, "resetFormView");

        // Alpha, scale, translation and pivot are all put back to identity so that a reused view
        // shows no leftover animation state.
        formView.setAlpha(1.0f);
        formView.setScaleX(1.0f);
        formView.setScaleY(1.0f);
        formView.setTranslationY(0.0f);
        formView.setTranslationX(0.0f);
        formView.resetPivot();

        if (formView instanceof IAbilityFormContainer) {
            ((IAbilityFormContainer) formView).drawMaskOverlay(Color.TRANSPARENT);
        }

        // Only host views have their generic motion listener cleared.
        if (formView instanceof AbilityFormHostView) {
            // The mask overlay is cleared to transparent for any form container.
            formView.setOnGenericMotionListener(null);
        }
    }

    /**
     * Whether the current clicked item is a child action of the cell suggestion card
     *
     * @param clickView The clicked view
     * @return return true if click on a child action of the cell suggestion card
     */
    public static boolean checkClickedInCellSuggestionChild(View clickView) {
        if (clickView instanceof BubbleTextViewWrapper) {
            return true;
        }

        if (clickView instanceof AbilityFormHostView) {
            Object tag = clickView.getTag();
            if (tag instanceof LauncherAbilityFormInfo) {
                // Within a Celia suggestion card, infoType 2 marks a child form.
                return ((LauncherAbilityFormInfo) tag).getInfoType() == 2;
            }
        }
        return false;
    }

    /**
     * fill form size params
     *
     * @param intent const intent
     * @param size form size specs
     */
    public static void fillFormSizeParams(Intent intent, int[] size) {
        // Both sizes must be positive. Otherwise any width and height extras already in the intent
        // are left as they were.
        if (intent == null || size == null || size.length < 2) {
            return;
        }
        int width = size[0];
        int height = size[1];
        if (width > 0 && height > 0) {
            intent.putExtra(PARAM_FORM_WIDTH_KEY, width);
            intent.putExtra(PARAM_FORM_HEIGHT_KEY, height);
        }
    }

    /**
     * clear form size params
     *
     * @param intent const intent
     */
    public static void clearFormSizeParams(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.removeExtra(PARAM_FORM_WIDTH_KEY);
        intent.removeExtra(PARAM_FORM_HEIGHT_KEY);
    }

    /**
     * get xiao yi recommend icon.
     *
     * @param buildApp buildApp
     * @return drawable bitmap
     */
    public static Bitmap getAppIcon(RecommendAppInfo buildApp) {
        if (buildApp == null) {
            return null;
        }
        Bitmap adIconBitmap = AbilityFormUtil.getXiaoYiAdIcon(buildApp);
        if (GraphicUtil.isBitmapLegal(adIconBitmap)) {
            // Side effect: the item type is set to 1 when the ad icon is used and to 0 when the
            // app icon is used, so callers can tell which icon was chosen.
            buildApp.setItemType(1);
            Logger.info(TAG, "use xiaoyi icon, package name is " + buildApp.getPackageName());
            return adIconBitmap;
        }

        Bitmap iconBitmap = LauncherApplication.getActiveInstance().getIconCache().getXiaoYiIcon(buildApp);
        Logger.info(TAG, "use app icon, package name is " + buildApp.getPackageName());
        buildApp.setItemType(0);
        return iconBitmap;
    }

    private static Bitmap getXiaoYiAdIcon(RecommendAppInfo xiaoYiApp) {
        // An ad icon is looked up only when both an icon URL and a deep link are present. Its
        // cache key joins the package name, icon URL and icon type.
        if (xiaoYiApp != null && !TextUtils.isEmpty(xiaoYiApp.getIconUrl()) && !TextUtils.isEmpty(xiaoYiApp.getDeeplink())) {
            String key = xiaoYiApp.getPackageName() + xiaoYiApp.getIconUrl() + xiaoYiApp.getIconType();
            return AdIconCache.getInstance().getAdShortcutIcon(key);
        }
        return null;
    }

    /**
     * clean AbilityFormCounts
     */
    public static void clearAbilityFormCounts() {
        sAbilityFormCount = 0;
    }

    /**
     * get userUnlock time
     *
     * @return userUnlock time
     */
    public static long getUserUnlockTime() {
        return sUserUnlockTime;
    }

    /**
     * is form id availability
     *
     * @param formId formId
     * @return is form id availability
     */
    public static boolean isFormIdAvailability(long formId) {
        // Both 0 and -1 mean the form has no id yet.
        return formId != -1L && formId != 0L;
    }

    /**
     * Set the fa card density scale
     *
     * @param currentPageScale current scale
     * @param fixedPageScale fixed scale
     */
    public static void setFormDensityParam(float currentPageScale, float fixedPageScale) {
        // A current scale of 0 turns off the density extra in fillFormDensityParam. The fixed
        // scale is used only for the predefined system packages.
        sFormDensityScale = currentPageScale;
        sMaxFormDensityScale = fixedPageScale;
    }

    /**
     * set user unlock time
     *
     * @param userUnlockTime user unlock time
     */
    public static void setUserUnlockTime(long userUnlockTime) {
        // Only the first non-zero unlock time is kept and later calls are ignored. Passing 0
        // leaves it unset.
        if (sUserUnlockTime == 0L) {
            sUserUnlockTime = userUnlockTime;
        }
    }

    /**
     * support enable jsCard cache
     *
     * @param context context
     */
    public static void enableJsFormCache(Context context) {
        AbilityFormUtils.enableJsFormCache(context);
    }

    /**
     * releaseFormView
     *
     * @param formId formId
     * @return is release form success
     */
    public static boolean releaseFormView(long formId) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "releaseFormView formId = %d", formId));
        boolean isReleased = false;
        try {
            isReleased = AbilityFormUtils.releaseFormView(formId);
        } catch (FormException ex) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "releaseFormView meets FormException: %s", ex.getErrorCode()));
        } catch (Exception e) {
            Logger.warn(TAG, "releaseFormView meets exception");
        }
        return isReleased;
    }

    /**
     * Check whether the form is a celia suggestion parent (infoType 1) or child (infoType 2) form
     *
     * @param abilityFormInfo the ability form info to check
     * @return true if it is a parent or child form, false if not
     */
    public static boolean isCeliaSuggestionParentOrChildForm(LauncherAbilityFormInfo abilityFormInfo) {
        if (abilityFormInfo == null) {
            return false;
        }
        return abilityFormInfo.getInfoType() == 1
            || abilityFormInfo.getInfoType() == 2;
    }

    /**
     * recreate Ability Form when Ability Form is not ready. Under this method will put
     * AbilityFormCallback to a cache which to register to the request from fms.
     *
     * @param abilityFormInfo AbilityFormInfo
     */
    public static void requestFormByLauncherAbilityFormInfo(LauncherAbilityFormInfo abilityFormInfo) {
        // Ids of 0 or below are never requested.
        if (abilityFormInfo == null || abilityFormInfo.getFormId() <= 0) {
            return;
        }
        List<Long> formIds = new ArrayList<>();
        formIds.add(abilityFormInfo.getFormId());
        notifyFormsVisible(formIds, true);
        notifyFormsUpdateEnabled(formIds, true);
        Intent bundleInfo = new Intent();
        bundleInfo.putExtra("ohos.extra.param.key.recreate", true);

        // Visibility and updates have already been re-enabled at this point. If no callback exists
        // and there is no launcher or host, the method returns without requesting the form.
        FormAcquiredCallback callback = abilityFormInfo.getCallback();
        if (callback == null) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null) {
                return;
            }

            AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
            if (abilityFormHost == null) {
                return;
            }
            callback = new FormAcquiredCallback(launcher, abilityFormInfo, abilityFormHost);
        }
        AbilityFormUtil.requestForm(abilityFormInfo.getFormId(), bundleInfo, callback);
    }
}
