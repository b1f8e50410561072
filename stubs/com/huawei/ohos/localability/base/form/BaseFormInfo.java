/*
 * Stand-in for com.huawei.ohos.localability.base.form.BaseFormInfo (HarmonyOS form client
 * library): the base of the parcelable form request data that is sent to the HarmonyOS services.
 * FormIntent is the request built from an Intent.
 */
package com.huawei.ohos.localability.base.form;

import android.os.Parcelable;

public abstract class BaseFormInfo implements Parcelable {
}
