/*
 * Handles the outcome of requesting one launcher form and keeps that form's info, host view and
 * database row in step with it. The constructor registers itself on the info. A successful
 * onAcquired passes through needRefreshFormView, copies the form's metadata into the info,
 * refreshes the host view, saves to the database and may notify visibility. onAcquiredFailed
 * records the error name and dispatches it in handleFormError, which retries, removes the card or
 * queues it in the model list. mLastErrorName is carried from a failure into the next success and
 * decides whether that success adopts the new form id; mRetryErrorSet lets each retryable error
 * retry once per instance.
 */
package com.huawei.android.launcher.abilityform.callback;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.AbilityFormViewRefreshUtils;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.ohos.localability.Form;
import com.huawei.ohos.localability.FormCallback;
import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.FormInfo;

import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 桌面服务卡片加载的回调
 */
public class FormAcquiredCallback implements FormCallback {
    private static final String TAG = "FormAcquiredCallback ";
    private final Launcher mLauncher;
    private final LauncherAbilityFormInfo mLauncherAbilityFormInfo;
    private final AbilityFormHost mAbilityFormHost;
    /**
     * Names of errors that have already triggered a retry. Entries are added and never removed, so
     * each retryable error kind retries at most once for the life of this callback.
     */
    private final Set<String> mRetryErrorSet = new HashSet<>(8);
    /**
     * Name of the latest acquisition failure. It is set in onAcquiredFailed and cleared only at
     * the end of a successful onAcquired that reaches the refresh.
     */
    private String mLastErrorName;

    /**
     * FormAcquiredCallback
     *
     * @param launcher                 Launcher
     * @param launcherAbilityFormInfo  LauncherAbilityFormInfo
     * @param abilityFormHost          AbilityFormHost
     */
    public FormAcquiredCallback(
            Launcher launcher,
            LauncherAbilityFormInfo launcherAbilityFormInfo,
            AbilityFormHost abilityFormHost) {
        mLastErrorName = null;
        this.mLauncher = launcher;
        this.mAbilityFormHost = abilityFormHost;
        this.mLauncherAbilityFormInfo = launcherAbilityFormInfo;
        // Registration is skipped when the info is null, but the instance is still built.
        if (launcherAbilityFormInfo != null) {
            this.mLauncherAbilityFormInfo.setCallback(this);
        }
    }

    /**
     * On success, runs the filter, updates the info, refreshes the view, then persists. The order
     * matters because the info must carry the new form id and metadata before refreshView and
     * saveAbilityFormInfoToDb read it.
     */
    @Override
    public void onAcquired(int result, Form form) {
        if (form == null) {
            Logger.warn(TAG, "onAcquired form is null");
            return;
        }
        PerfTestUtils.traceOnceForBeta("acquireForm success");
        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO", TAG,
            String.format(Locale.ENGLISH,
            "AbilityFormInfo acquired success. result = %d form id = %d form name = %s", result, form.getId(),
                form.getFormName()));
        // Result 5 only swaps the wrapper held by the host. The view is not refreshed, the info's
        // id is unchanged, nothing is saved and mLastErrorName is kept.
        if (result == 5) {
            // only update the form wrapper kept by the host
            mAbilityFormHost.updateFormWrapper(mLauncherAbilityFormInfo, new FormWrapper(form));
            return;
        }
        // A false return may already have scheduled deleteForm or queued the id, so nothing else
        // should run here.
        if (!needRefreshFormView(result, form.getId())) {
            return;
        }

        // set previewId & formModule when formId is valid
        mLauncherAbilityFormInfo.setPreviewId(form.getPreviewId());
        mLauncherAbilityFormInfo.setJsFormModuleName(form.getJsFormModuleName());
        mLauncherAbilityFormInfo.setJsFormCodePath(form.getJsFormCodePath());
        mLauncherAbilityFormInfo.setIsPreview(false);
        mLauncherAbilityFormInfo.setIsJsForm(form.getFormType() == FormInfo.FormType.JS);
        boolean isAddCardStack = mLauncherAbilityFormInfo.getComposedInfo() != null
            && mLauncherAbilityFormInfo.getComposedInfo().isAddCardToStack();
        // The info adopts the returned form id only in three cases: after a FORM_ID_NOT_EXIST
        // failure, which stripped the old id before re-acquiring; when the card is being added to
        // a stack; or when the info has no valid id. Example: info id 0 with form id 42 becomes
        // 42, while info id 17 after a duplicate-add retry stays 17.
        if (TextUtils.equals(mLastErrorName, FormException.FormError.FORM_ID_NOT_EXIST.name()) || isAddCardStack
            || mLauncherAbilityFormInfo.getFormId() <= 0) {
            mLauncherAbilityFormInfo.setFormId(form.getId());
        }
        FormWrapper formWrapper = new FormWrapper(form);
        formWrapper.setPreView(false);

        // update related bundle name and title
        checkRelatedBundleName(formWrapper, mLauncherAbilityFormInfo);

        ParentAbilityRefreshManager.getInstance().requestUpdateXiaoyiAbilityForm(mAbilityFormHost, form.getId(),
                                                                                 mLauncherAbilityFormInfo);

        mAbilityFormHost.refreshView(formWrapper, mLauncherAbilityFormInfo);
        // mLastErrorName is passed here before it is cleared below, so the save sees the failure
        // that preceded this success.
        AbilityFormUtil.saveAbilityFormInfoToDb(mLauncher, mLauncherAbilityFormInfo, form.getId(), mLastErrorName);
        needNotifyAbilityFormVisible();
        // Clearing the name stops a later success with no new failure from adopting a different
        // form id.
        mLastErrorName = null;
    }

    /**
     * Updates metadata for a form the provider pushed again. The host's wrapper is replaced only
     * when the host map already holds this info, so no new view entry is created. The info's form
     * id is never changed here, but the row is still saved.
     */
    @Override
    public void onNotifyFormUpdate(Form form) {
        if (form == null) {
            Logger.warn(TAG, "onNotifyFormUpdate form is null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "onNotifyFormUpdate bundleName = %s, formId = %d",
                form.getBundleName(), form.getId()));

        // set previewId & formModule when formId is valid
        this.mLauncherAbilityFormInfo.setPreviewId(form.getPreviewId());
        this.mLauncherAbilityFormInfo.setJsFormModuleName(form.getJsFormModuleName());
        this.mLauncherAbilityFormInfo.setJsFormCodePath(form.getJsFormCodePath());
        this.mLauncherAbilityFormInfo.setIsPreview(false);

        if (this.mAbilityFormHost.getViews().containsKey(mLauncherAbilityFormInfo)) {
            FormWrapper formWrapper = new FormWrapper(form);
            formWrapper.setPreView(false);
            this.mAbilityFormHost.getViews().put(mLauncherAbilityFormInfo, formWrapper);
        }
        AbilityFormUtil.saveAbilityFormInfoToDb(mLauncher, mLauncherAbilityFormInfo, form.getId(), mLastErrorName);
    }

    /**
     * Only result 0 is shown. The wrapper is flagged as a preview, and the info is not modified.
     */
    @Override
    public void onPreviewed(int result, Form form) {
        if (form == null) {
            Logger.warn(TAG, "onPreviewed form is null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "AbilityFormInfo onPreviewed success. result = %d form id = %d form name = %s",
                result, form.getId(), form.getFormName()));
        if (result != 0) {
            Logger.info(TAG, "onPreviewed result is not success, not to refresh");
            return;
        }
        FormWrapper formWrapper = new FormWrapper(form);
        formWrapper.setPreView(true);
        mAbilityFormHost.refreshView(formWrapper, mLauncherAbilityFormInfo);
    }

    /**
     * Acts only for info type 0 whose host view sits directly on the workspace, meaning neither in
     * a container nor in the full sheet. On a change, the app name is looked up on the calling
     * thread and only setTitle is posted to the main executor.
     */
    private void checkRelatedBundleName(FormWrapper form, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        if (form == null || launcherAbilityFormInfo == null) {
            return;
        }
        if (launcherAbilityFormInfo.getInfoType() != 0) {
            return;
        }
        AbilityFormHostView hostView = launcherAbilityFormInfo.getAbilityFormHostView();
        if (hostView == null) {
            return;
        }
        if (hostView.isInContainer() || hostView.isInFullSheet()) {
            return;
        }
        String relatedBundleName = form.getRelatedBundleName();
        String oldRelatedBundleName = launcherAbilityFormInfo.getRelatedBundleName();
        if (isDifferentRelatedBundleName(relatedBundleName, oldRelatedBundleName)) {
            launcherAbilityFormInfo.setRelatedBundleName(relatedBundleName);
            CharSequence providerAppName = AppNameCache.getSupportAbilityFormAppName(
                launcherAbilityFormInfo.getInfoPackageName());
            // set the title on the main thread
            Executors.MAIN_EXECUTOR.execute(() -> {
                launcherAbilityFormInfo.setTitle(providerAppName);
            });
        }
    }

    /**
     * Returns true when exactly one name is null or the texts differ; two nulls or equal strings
     * give false.
     */
    private boolean isDifferentRelatedBundleName(String relatedBundleName, String oldBundleName) {
        if (relatedBundleName == null && oldBundleName != null) {
            return true;
        }
        if (relatedBundleName != null && oldBundleName == null) {
            return true;
        }
        return !TextUtils.equals(relatedBundleName, oldBundleName);
    }

    /**
     * Uses the static Launcher.getLauncher() rather than mLauncher. It notifies only when the
     * launcher has been resumed and the form's screen is the current one. Both notifications use
     * the info's form id, which may just have been replaced above.
     */
    private void needNotifyAbilityFormVisible() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (!launcher.hasBeenResumed()) {
            return;
        }
        GridPagedWorkspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        if (workspace.getScreenIndexById(mLauncherAbilityFormInfo.getScreenId())
            == workspace.getCurrentScreen()) {
            AbilityFormViewRefreshUtils.getInstance().notifyAbilityNewFormVisible(mLauncherAbilityFormInfo.getFormId());
            AbilityFormViewRefreshUtils.getInstance().notifyAbilityFormVisibleWithId(
                mLauncherAbilityFormInfo.getFormId());
        }
    }

    /**
     * Results 0 and 3 continue; any other result stops here. For those, result 2 with an unlocked
     * user queues the id for a later request, and a host view inside a container deletes the form.
     * Example: result 3, provenance 0, host view not in a container gives true.
     */
    private boolean needRefreshFormView(int result, long formId) {
        if ((result != 0) && (result != 3)) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                "onAcquired result = %d formId = %d, not to refresh!", result, formId));
            if (TranslateLauncherDatabases.isCurrentUserUnlock(mLauncher)
                && result == 2) {
                Logger.info(TAG, "result is 2 to add requestFormList !");
                addFormToRequestFormList(formId);
            }
            if (isHostViewInContainer()) {
                deleteForm(formId);
            }
            return false;
        }
        if (mLauncherAbilityFormInfo == null) {
            Logger.err(TAG, "ability form info is null, not to refresh!");
            return false;
        }
        // Provenance 2 is kept only while the launcher is in edit mode, and provenance 1 only
        // while the service card sheet is open. Otherwise the new form is deleted asynchronously.
        // With mLauncher null, both checks are skipped.
        if (mLauncherAbilityFormInfo.getAbilityProvenance() == 2
            && mLauncher != null && !mLauncher.isInEditMode()) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "the combination card formId = %d removed ", formId));
            deleteForm(formId);
            return false;
        }
        if (mLauncherAbilityFormInfo.getAbilityProvenance() == 1
            && mLauncher != null && !mLauncher.isServiceCardSheetOpen()) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "the Recommend card formId = %d removed ", formId));
            deleteForm(formId);
            return false;
        }
        if (isHostViewInContainer()) {
            AbilityFormHostView hostView = mLauncherAbilityFormInfo.getAbilityFormHostView();
            // When isInContainer is true, the host view's grandparent is cast to
            // AbilityFormContainer. The acquire time is stamped even when the container is already
            // closed.
            AbilityFormContainer container = (AbilityFormContainer) hostView.getParent().getParent();
            container.setAcquiredTime(SystemClock.uptimeMillis());
            if (!container.isOpen()) {
                deleteForm(formId);
            }
            return container.isOpen();
        }
        return true;
    }

    /**
     * Returns false when the info or its host view is null, so callers can skip their own null
     * checks.
     */
    private boolean isHostViewInContainer() {
        if (mLauncherAbilityFormInfo == null) {
            return false;
        }
        AbilityFormHostView hostView = mLauncherAbilityFormInfo.getAbilityFormHostView();
        if (hostView == null) {
            return false;
        }
        return hostView.isInContainer();
    }

    /**
     * Only logs the event; the info and view are left untouched.
     */
    @Override
    public void onFormUninstalled(int result) {
        Logger.warn(TAG, String.format(Locale.ENGLISH, "form acquired onFormUninstalled, result = %d", result));
    }

    /**
     * Ignores ids of zero or below and null intents. The id is not compared with the info's form
     * id, and a missing form_slide extra sets scrollable to false.
     */
    @Override
    public void onFormExtendInfoUpdate(long id, Intent intent) {
        Logger.info(TAG, "onFormExtendInfoUpdate id: " + id);
        if (id <= 0 || intent == null) {
            Logger.warn(TAG, "onFormExtendInfoUpdate invalid info, id:" + id);
            return;
        }

        if (mLauncherAbilityFormInfo == null) {
            Logger.warn(TAG, "onFormExtendInfoUpdate failed, mLauncherAbilityFormInfo is null");
            return;
        }

        boolean isHapFormSlideAble =
            IntentUtils.getIntentBooleanExtra(intent, "ohos.extra.param.key.form_slide", false);
        Logger.info(TAG, "onFormExtendInfoUpdate, id:" + id + " isScrollable: " + isHapFormSlideAble);
        mLauncherAbilityFormInfo.setIsScrollable(isHapFormSlideAble);
    }

    /**
     * onAcquiredFailed
     *
     * @param error FormError
     */
    public void onAcquiredFailed(FormException.FormError error) {
        // The error name is stored before the host check, so it survives even when handling is
        // skipped; a null error clears it.
        mLastErrorName = error == null ? null : error.name();
        if (mAbilityFormHost == null) {
            Logger.err(TAG, "onAcquiredFailed mAbilityFormHost is null, just return!");
            return;
        }
        PerfTestUtils.traceOnceForBeta("acquireForm" + " Fail:" + error);
        // Error handling starts here.
        handleFormError(error);
    }

    /**
     * addFormToRequestFormList
     * @param formId formId
     */
    public void addFormToRequestFormList(long formId) {
        // Keeps each form id at most once in the host's request list.
        if (mAbilityFormHost == null) {
            Logger.err(TAG, "addFormToRequestFormList mAbilityFormHost is null, just return!");
            return;
        }
        CopyOnWriteArrayList<Long> requestForms = mAbilityFormHost.getRequestForms();
        if (requestForms.contains(formId)) {
            return;
        }
        requestForms.add(formId);
    }

    /**
     * handleFormError
     *
     * @param error FormError
     */
    private void handleFormError(FormException.FormError error) {
        // Every error, including null, first tells the host view that the refresh ended with
        // notifyAbilityRefreshed(false, false). This happens before the switch, and only when a
        // launcher instance exists.
        Logger.warn(TAG, String.format(Locale.ENGLISH, "onAcquiredFailed error:%s", error));
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        Optional.ofNullable(mLauncherAbilityFormInfo)
            .map(LauncherAbilityFormInfo::getAbilityFormHostView)
            .ifPresent(hostView -> hostView.notifyAbilityRefreshed(false, false));

        if (error == null) {
            return;
        }
        // Duplicate-add and missing-id errors retry only on their first occurrence. The per-client
        // limit is handled every time. MODULE_NOT_EXIST and FORM_IN_RECOVER queue the info in the
        // model's list, and all other errors stop after the notification.
        switch (error) {
            case FORM_DUPLICATE_ADDED:
                if (!checkErrorRetryValid(error.name())) {
                    return;
                }
                handleFormDuplicateAdd(launcher);
                break;
            case EXCEED_MAX_FORMS_PER_CLIENT:
                handleReachedLimit(launcher);
                break;
            case FORM_ID_NOT_EXIST:
                if (!checkErrorRetryValid(error.name())) {
                    return;
                }
                handleFormIdNotExits(launcher);
                break;
            case MODULE_NOT_EXIST:
            case FORM_IN_RECOVER:
                addToAbilityFormList();
                break;
            default:
                break;
        }
    }

    /**
     * The first call for a name records it and returns true; any later call returns false.
     * Example: a second FORM_DUPLICATE_ADDED on this instance logs and returns without releasing
     * or re-acquiring.
     */
    private boolean checkErrorRetryValid(String errorName) {
        if (mRetryErrorSet.contains(errorName)) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "handleFormError %s has retried, not retry again", errorName));
            return false;
        }
        mRetryErrorSet.add(errorName);
        return true;
    }

    /**
     * Appends the info to the model's shared form list, and does nothing when the info is null.
     */
    private void addToAbilityFormList() {
        if (this.mLauncherAbilityFormInfo == null) {
            return;
        }
        LauncherModel.getAbilityFormList().add(mLauncherAbilityFormInfo);
    }

    /**
     * Skipped while the full sheet is open. Otherwise, on the main executor, it shows the limit
     * toast. It then closes the container if the host view is in one, or removes the card from the
     * workspace.
     */
    private void handleReachedLimit(Launcher launcher) {
        if (launcher == null || launcher.isAbilityFormFullSheetOpen()) {
            Logger.warn(TAG, "handleReachedLimit launcher is null or full sheet opened");
            return;
        }
        Executors.MAIN_EXECUTOR.execute(() -> {
            LauncherApplication.showToast(R.string.ability_form_reached_limit, Toast.LENGTH_SHORT);
            if (mLauncherAbilityFormInfo == null || mLauncherAbilityFormInfo.getAbilityFormHostView() == null) {
                Logger.warn(TAG, "handleReachedLimit mLauncherAbilityFormInfo or hostView is null");
                return;
            }
            AbilityFormHostView hostView = mLauncherAbilityFormInfo.getAbilityFormHostView();
            Optional<AbilityFormContainer> abilityFormContainerView = hostView.getAbilityContainerView();
            AbilityFormContainer container = abilityFormContainerView.orElse(null);
            if (container != null) {
                Logger.info(TAG, "handleReachedLimit close ability form container");
                container.close(true);
                return;
            }
            Workspace workSpace = launcher.getWorkspace();
            CellLayout cellLayout = workSpace != null ? workSpace.getScreenById(
                mLauncherAbilityFormInfo.getScreenId()) : null;
            if (cellLayout == null) {
                Logger.warn(TAG, "handleReachedLimit cellLayout is null");
                return;
            }
            // 从数据库删除
            ModelWriter.deleteItemFromDatabase(launcher, mLauncherAbilityFormInfo);
            cellLayout.removeViewWithAnimation(hostView, mLauncherAbilityFormInfo.getContainer(), () -> {
                Logger.info(TAG, "handleReachedLimit close ability form host view");
                cellLayout.rearrangeAfterRmItem(mLauncherAbilityFormInfo.getScreenId(),
                    mLauncherAbilityFormInfo.getCellX(), mLauncherAbilityFormInfo.getCellY(),
                    mLauncherAbilityFormInfo.getContainer(), null);
                workSpace.findAndRemoveBlankScreens();
            });
        });
    }

    /**
     * Needs the form_identity extra on the info's intent; the -1 default means the extra is
     * absent. The old id is released and then re-acquired with the same intent and this callback,
     * in one helper-executor task, so release always comes first.
     */
    private void handleFormDuplicateAdd(Context context) {
        if (mLauncherAbilityFormInfo == null || mLauncherAbilityFormInfo.getIntent() == null) {
            Logger.err(TAG, "handleFormDuplicateAdd mLauncherAbilityFormInfo is null or intent is null, return!");
            return;
        }
        final Intent intent = mLauncherAbilityFormInfo.getIntent();
        long formId = IntentUtils.getIntentLongExtra(intent, "ohos.extra.param.key.form_identity", -1);
        if (formId == -1) {
            Logger.err(TAG, "handleFormDuplicateAdd intent has no form id, return!");
            return;
        }

        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            AbilityFormUtil.releaseForms(formId);
            AbilityFormUtil.acquireForm(context, intent, this);
        });
    }

    /**
     * Removes the form_identity extra from the info's intent and clears the parent form id, so the
     * new acquire requests a fresh form. Because mLastErrorName is FORM_ID_NOT_EXIST, the success
     * that follows adopts the returned id.
     */
    private void handleFormIdNotExits(Context context) {
        if (mLauncherAbilityFormInfo == null || mLauncherAbilityFormInfo.getIntent() == null) {
            Logger.err(TAG, "handleFormDuplicateAdd mLauncherAbilityFormInfo is null or intent is null, return!");
            return;
        }
        final Intent intent = mLauncherAbilityFormInfo.getIntent();
        if (intent == null) {
            return;
        }
        intent.removeExtra("ohos.extra.param.key.form_identity");
        // clear the parent form id before acquiring a new form
        mLauncherAbilityFormInfo.removeParentFormId();

        Executors.FA_HELPER_EXECUTOR.execute(() -> AbilityFormUtil.acquireForm(context, intent, this));
    }

    /**
     * Deletion runs on the helper executor, so this returns before the form is deleted.
     */
    private void deleteForm(long formId) {
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            AbilityFormUtil.deleteForms(formId);
        });
    }
}
