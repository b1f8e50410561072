/*
 * Stand-in for ResourceDecode of Huawei's dynamic-feature language plug-in
 * (com.huawei.android.dynamicfeature.plugin.language, outside code, which no registry serves),
 * which unpacks the compressed language packs an app ships in its assets. This app ships none
 * (its languages are in its resources), so there is nothing to unpack.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.content.Context;

import com.huawei.android.dynamicfeature.plugin.language.utils.Logger;

final class ResourceDecode {
    private ResourceDecode() {
    }

    static void decodeSingleLang(Context context) {
        Logger.i("ResourceDecode", "no packed languages in " + context.getPackageName());
    }
}
