/*
 * Stand-in for com.huawei.ohos.localability.FormAcquireResult (HarmonyOS form client library): the
 * statistics of one form that a host asked for with a statistic session. It tells the host the
 * session and how long the form took to show after the request, or, for an update, since the last
 * report.
 */
package com.huawei.ohos.localability;

import android.content.Intent;
import android.os.SystemClock;

class FormAcquireResult {
    static final String KEY_SESSION = "ohos.extra.param.key.form_statistic_session";

    static final String KEY_COST = "ohos.extra.param.key.form_render_cost";

    private final long formId;

    private final long formIndex;

    private final String session;

    private long lastTime;

    FormAcquireResult(Form form, String session) {
        this.formId = form.getId();
        this.formIndex = form.getFormIndex();
        this.session = session;
        this.lastTime = SystemClock.elapsedRealtime();
    }

    Intent getAcquiredInfo() {
        return buildInfo();
    }

    Intent getUpdatedInfo() {
        return buildInfo();
    }

    private Intent buildInfo() {
        Intent info = new Intent();
        info.putExtra("ohos.extra.param.key.form_identity", formId);
        info.putExtra("FORM_INDEX", formIndex);
        info.putExtra(KEY_SESSION, session);
        long now = SystemClock.elapsedRealtime();
        info.putExtra(KEY_COST, now - lastTime);
        lastTime = now;
        return info;
    }
}
