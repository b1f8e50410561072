/*
 * Stand-in for com.huawei.ohos.localability.IFormHostCallback (HarmonyOS form client library): the
 * host side of requests from the form manager service to add or delete forms on the home screen.
 */
package com.huawei.ohos.localability;

import android.content.Intent;

import java.util.List;

public interface IFormHostCallback {
    /**
     * @param intents the forms to add
     * @param formSource where the request comes from
     * @return 0 when handled, otherwise an error code
     */
    int onAddForm(List<Intent> intents, int formSource);

    /**
     * @param formIds the forms to delete
     * @return 0 when handled, otherwise an error code
     */
    int onDeleteForm(List<Long> formIds);
}
