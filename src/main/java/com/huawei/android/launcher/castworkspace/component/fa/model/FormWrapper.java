/*
 * Wraps an acquired Form so callers read its id and view through two methods that delegate to it.
 */
package com.huawei.android.launcher.castworkspace.component.fa.model;

import android.view.View;

import com.huawei.ohos.localability.Form;

/**
 * Form wrapper
 *
 */
public class FormWrapper {
    private Form mForm;

    public FormWrapper(Form form) {
        mForm = form;
    }

    public long getFormId() {
        return mForm.getId();
    }
    public View getView() {
        return mForm.getView();
    }
}
