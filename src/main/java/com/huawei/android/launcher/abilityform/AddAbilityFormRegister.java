/*
 * Registers a form host callback with AbilityFormUtils and answers its add and delete requests for
 * the launcher. register runs the registration on FA_HELPER_EXECUTOR and retries every
 * REGISTER_DELAY_TIME_MILLIS until a call reports success; unregister passes the same
 * formHostCallback object back. Add requests are dispatched by scene type to
 * AddAbilityFormManager. Delete requests look up each id among the AbilityFormHost views and
 * remove the matching form. Stack adds and deletions from -105 containers share
 * mLastAddOrRemoveStackForm, so operations that fall within REPEAT_DELETE_INTERVAL of each other
 * are flagged or deferred.
 */
package com.huawei.android.launcher.abilityform;

import android.content.Intent;
import android.os.SystemClock;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.ohos.localability.AbilityFormUtils;
import com.huawei.ohos.localability.FormException;
import com.huawei.ohos.localability.IFormHostCallback;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Register call back to receive Ability Form for Ability Kit
 */
public class AddAbilityFormRegister {
    private static final String TAG = "AddAbilityFormRegister";

    /**
     * Delay in milliseconds between registration attempts; there is no attempt limit, so retries
     * continue until one succeeds.
     */
    private static final int REGISTER_DELAY_TIME_MILLIS = 10000;

    private static final int ERROR_CODE_GENERAL = 1;

    private static final int ERROR_CODE_FORM_HOST_NULL = 2;

    /**
     * Window in milliseconds within which a second stack add or -105 delete counts as a repeat.
     */
    private static final int REPEAT_DELETE_INTERVAL = 2000;

    /**
     * Last add/remove form stack time.
     */
    private long mLastAddOrRemoveStackForm = 0L;

    private static final AddAbilityFormRegister INSTANCE = new AddAbilityFormRegister();

    /**
     * Held in a field so that unregister hands back the same object register passed; both methods
     * only forward to the private handlers of this instance.
     */
    private IFormHostCallback formHostCallback = new IFormHostCallback() {
        @Override
        public int onAddForm(List<Intent> intents, int sceneType) {
            return AddAbilityFormRegister.this.onAddForm(intents, sceneType);
        }

        @Override
        public int onDeleteForm(List<Long> formIds) {
            return AddAbilityFormRegister.this.onDeleteForm(formIds);
        }
    };

    /**
     * Register IFormHostCallback
     */
    public void register() {
        Executors.FA_HELPER_EXECUTOR.execute(this::registerTask);
    }

    private void registerTask() {
        try {
            // Both a false result and a FormException schedule another attempt on the same
            // executor after REGISTER_DELAY_TIME_MILLIS, so registration keeps retrying in the
            // background.
            boolean isAddSuccess = AbilityFormUtils.registerFormHostCallback(formHostCallback);
            if (!isAddSuccess) {
                Logger.warn(TAG, "register: failed");
                Executors.FA_HELPER_EXECUTOR.execute(this::registerTask, REGISTER_DELAY_TIME_MILLIS);
                return;
            }
            Logger.info(TAG, "register: success");
        } catch (FormException formException) {
            Logger.info(TAG,
                String.format(Locale.ENGLISH, "register: failed, formException.errorCode=%s",
                    formException.getErrorCode()));
            Executors.FA_HELPER_EXECUTOR.execute(this::registerTask, REGISTER_DELAY_TIME_MILLIS);
        }
    }

    /**
     * Unregister IFormHostCallback
     */
    public void unregister() {
        Executors.FA_HELPER_EXECUTOR.execute(() -> {
            try {
                // Unregistering is tried once; a failure is only logged.
                boolean isRemoveSuccess = AbilityFormUtils.unRegisterFormHostCallback(formHostCallback);
                Logger.info(TAG, String.format(Locale.ENGLISH, "unregister: success=%b", isRemoveSuccess));
            } catch (FormException formException) {
                Logger.info(TAG, "unregister: failed");
            }
        });
    }

    private int onAddForm(List<Intent> intents, int sceneType) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onAddForm: sceneType=%d, intents=%s", sceneType, intents));
        // Any sceneType other than 0, 1 or 2 is rejected with ERROR_CODE_GENERAL.
        switch (sceneType) {
            case 0: // add ability form to desktop
                return handleAddAbilityFormToDesktop(intents);
            case 1: // add ability form to form stack
                return handleAddAbilityFormToFormStack(intents);
            case 2: // create form stack
                return handleCreateFormStack(intents);
            default:
                Logger.err(TAG, "onAddForm: invalid sceneType");
                return ERROR_CODE_GENERAL;
        }
    }

    private int handleAddAbilityFormToDesktop(List<Intent> intents) {
        // Only the first intent is used; an empty list or a null first element is rejected before
        // any extras are read. The result is the resultType integer from the Bundle that
        // AddAbilityFormManager returns.
        if (intents.isEmpty() || intents.get(0) == null) {
            Logger.err(TAG, "addAbilityFormToDesktop: param error");
            return ERROR_CODE_GENERAL;
        }

        return new AddAbilityFormManager(0)
                .handleAddAbilityForm(intents.get(0).getExtras(), "com.huawei.harmonyos.foundation")
                .getInt("resultType");
    }

    private int handleAddAbilityFormToFormStack(List<Intent> intents) {
        long timestamp = SystemClock.uptimeMillis();
        // True when the previous stack add or -105 delete happened less than
        // REPEAT_DELETE_INTERVAL ago. For example, a previous stamp of 10000 and a current time of
        // 11500 give 1500 < 2000, so the flag is true. The stamp is updated whatever the result.
        boolean isCanRepeatOperate = timestamp - mLastAddOrRemoveStackForm < REPEAT_DELETE_INTERVAL;
        mLastAddOrRemoveStackForm = timestamp;
        return new AddAbilityFormManager(1)
                .handleAddAbilityFormToFormStack(intents, isCanRepeatOperate);

    }

    private int handleCreateFormStack(List<Intent> intents) {
        return new AddAbilityFormManager(2)
                .handleCreateFormStack(intents);
    }

    private int onDeleteForm(List<Long> formIds) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onDeleteForm: formIds=%s", formIds));
        // A null id list fails, while an empty list skips the loop and returns 0.
        if (formIds == null) {
            return ERROR_CODE_GENERAL;
        }

        AbilityFormHost abilityFormHost = Optional.ofNullable(Launcher.getLauncher())
                .map(Launcher::getAbilityFormHost)
                .orElse(null);
        if (abilityFormHost == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "onDeleteForm: abilityFormHost=null, formIds=%s", formIds));
            return ERROR_CODE_FORM_HOST_NULL;
        }

        // Each id is found by a linear scan of the host's view keys. The first missing or
        // disallowed id ends the call with ERROR_CODE_GENERAL, and ids earlier in the list have
        // already been deleted by then.
        Collection<LauncherAbilityFormInfo> formInfos = abilityFormHost.getViews().keySet();
        for (Long formId : formIds) {
            LauncherAbilityFormInfo abilityFormInfo = formInfos.stream()
                    .filter(info -> info.getFormId() == formId)
                    .findFirst()
                    .orElse(null);
            if (abilityFormInfo == null) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "onDeleteForm: not exist, formId=%d", formId));
                return ERROR_CODE_GENERAL;
            }

            // Only forms in containers -100 and -105 may be deleted through this callback.
            if (abilityFormInfo.getContainerType() != -105
                    && abilityFormInfo.getContainerType() != -100) {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "onDeleteForm: not allowed, formId=%d", formId));
                return ERROR_CODE_GENERAL;
            }

            abilityFormInfo.setDeleteReason(1);
            if (abilityFormInfo.getContainerType() == -105) {
                long timestamp = SystemClock.uptimeMillis();
                // A -105 delete that comes within REPEAT_DELETE_INTERVAL of the last stack
                // operation is posted to the main executor to run 2000 ms later instead of running
                // now. Both branches move the stamp to now, so in a rapid burst each delete that
                // follows another within the window is deferred.
                if (timestamp - mLastAddOrRemoveStackForm < REPEAT_DELETE_INTERVAL) {
                    mLastAddOrRemoveStackForm = timestamp;
                    Executors.MAIN_EXECUTOR.execute(() -> abilityFormHost.deleteDirtyAbilityFormView(abilityFormInfo),
                            REPEAT_DELETE_INTERVAL);
                } else {
                    mLastAddOrRemoveStackForm = timestamp;
                    abilityFormHost.deleteDirtyAbilityFormView(abilityFormInfo);
                }
            } else {
                // Deletions from -100 containers run at once and ignore the repeat window.
                abilityFormHost.deleteDirtyAbilityFormView(abilityFormInfo);
            }
        }
        return 0;
    }

    /**
     * Get singleton
     *
     * @return AddAbilityFormRegister
     */
    public static AddAbilityFormRegister getInstance() {
        return INSTANCE;
    }
}
