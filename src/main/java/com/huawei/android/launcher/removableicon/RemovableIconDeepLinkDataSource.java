/*
 * Builds a VIEW intent that opens a fixed confirmation deep link inside an app's local package,
 * for a small set of packages. The constructor fills a map from package name to deep-link URI.
 * createIntent looks up the icon record through RemovableIconManager, requires it to be an online
 * app with a local package, then pairs that local package with the mapped URI. When any step finds
 * nothing, it logs a warning and returns an empty Optional.
 */
package com.huawei.android.launcher.removableicon;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class RemovableIconDeepLinkDataSource {
    /**
     * Keys are online package names; the three hwread-related packages share one link.
     */
    private final Map<String, String> mDeepLinks = new HashMap<>();
    private final RemovableIconManager mManager;

    RemovableIconDeepLinkDataSource(final RemovableIconManager manager) {
        this.mManager = manager;
        this.mDeepLinks.put("com.huawei.music", "huaweimusiclocal://com.huawei.music.local/shortcutconfirm");
        this.mDeepLinks.put("com.huawei.himovie", "himovielocal://com.huawei.himovie/uninstallconfirm");
        this.mDeepLinks.put("com.huawei.hwireader", "hwreadlocal://com.huawei.hwread.dz.local/shortcutconfirm");
        this.mDeepLinks.put("com.huawei.hwread.al", "hwreadlocal://com.huawei.hwread.dz.local/shortcutconfirm");
        this.mDeepLinks.put("com.huawei.hwread.dz", "hwreadlocal://com.huawei.hwread.dz.local/shortcutconfirm");
    }

    Optional<Intent> createIntent(final String onlinePackage) {
        if (TextUtils.isEmpty(onlinePackage)) {
            Logger.warn("RemovableIconDeepLinkDataSource", "createIntent: invalid package name");
            return Optional.empty();
        }

        // Empty when there is no record, the record is not an online app, or its local package is
        // null.
        final Optional<String> localPackage = this.mManager.getIconInfo(onlinePackage)
                .filter(RemovableIconInfo::isOnlineApp)
                .map(RemovableIconInfo::getLocalPackage);
        if (!localPackage.isPresent()) {
            Logger.warn("RemovableIconDeepLinkDataSource", "createIntent: local package not found");
            return Optional.empty();
        }

        // The link is looked up by the online package name, while the intent is sent to the local
        // package.
        final String deeplink = this.mDeepLinks.get(onlinePackage);
        if (TextUtils.isEmpty(deeplink)) {
            Logger.warn("RemovableIconDeepLinkDataSource", "createIntent: no deeplink");
            return Optional.empty();
        }

        final Intent intent = new Intent();
        // Setting the package limits resolution to the local app, so only it can handle the deep
        // link.
        intent.setPackage(localPackage.get());
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(deeplink));
        // FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Optional.of(intent);
    }
}
