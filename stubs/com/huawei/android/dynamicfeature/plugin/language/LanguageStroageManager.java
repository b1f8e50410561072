/*
 * Stand-in for LanguageStroageManager of Huawei's dynamic-feature language plug-in
 * (com.huawei.android.dynamicfeature.plugin.language, outside code, which no registry serves):
 * where a plug-in keeps its verified language packs (config.<language>.lpk files), in the app's
 * own files.
 */
package com.huawei.android.dynamicfeature.plugin.language;

import android.content.Context;

import java.io.File;

final class LanguageStroageManager {
    private final File mVerifiedSplitsDir;

    private LanguageStroageManager(File verifiedSplitsDir) {
        mVerifiedSplitsDir = verifiedSplitsDir;
    }

    static LanguageStroageManager getInstance(Context context, String name) {
        return new LanguageStroageManager(new File(context.getFilesDir(), "splits/" + name + "/verified"));
    }

    File getVerifiedSplitsDir() {
        if (!mVerifiedSplitsDir.isDirectory() && !mVerifiedSplitsDir.mkdirs()) {
            throw new IllegalStateException("cannot make " + mVerifiedSplitsDir);
        }
        return mVerifiedSplitsDir;
    }
}
