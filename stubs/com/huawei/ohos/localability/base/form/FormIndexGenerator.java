/*
 * Stand-in for com.huawei.ohos.localability.base.form.FormIndexGenerator (HarmonyOS form client
 * library): gives each acquire of a form in this process its own index.
 */
package com.huawei.ohos.localability.base.form;

import java.util.concurrent.atomic.AtomicLong;

public final class FormIndexGenerator {
    private static final AtomicLong LAST_INDEX = new AtomicLong(0);

    private FormIndexGenerator() {
    }

    /**
     * Returns 1, 2, 3 and so on; 0 and the preview index -1 are never given.
     */
    public static long nextIndex() {
        return LAST_INDEX.incrementAndGet();
    }
}
