/*
 * Callbacks a form host receives as forms are acquired, updated, previewed or uninstalled.
 * Implementers must provide onAcquired and the int onFormUninstalled; every other method defaults
 * to doing nothing or forwarding.
 */
package com.huawei.ohos.localability;

import android.content.Intent;

public interface FormCallback {
    void onAcquired(int result, Form form);

    default void onAcquiredState(Intent intent, FormState formState) {
    }

    default void onFormAcquired(Intent intent) {
    }

    default void onFormExtendInfoUpdate(long formId, Intent intent) {
    }

    @Deprecated
    void onFormUninstalled(int formId);

    /**
     * Narrows the id to int before forwarding, so an id of 4294967297L reaches the int method as
     * 1.
     */
    default void onFormUninstalled(long formId) {
        onFormUninstalled((int) formId);
    }

    default void onFormUpdated(Intent intent) {
    }

    default void onNotifyFormUpdate(Form form) {
    }

    default void onPreviewed(int error, Form formInfo) {
    }

    default void onUpdated(int error, Form formInfo) {
    }
}
