package com.huawei.android.launcher.abilityform.external;

import android.content.Context;
import android.os.Bundle;

/**
 * Business standard.
 *
 */
public interface BusinessInterface {
    /**
     * Do specific business.
     *
     * @param context context instance
     * @param method external method name
     * @param arg data for business
     * @param extra extra param for business
     * @return business result
     */
    Bundle doBusiness(Context context, String method, String arg, Bundle extra);
}
