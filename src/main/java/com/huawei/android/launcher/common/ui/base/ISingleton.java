/*
 * Contract SingletonsManager uses to tell each registered singleton to release resources for a
 * context.
 */
package com.huawei.android.launcher.common.ui.base;

import android.content.Context;

public interface ISingleton {
    void releaseResource(Context context);
}
