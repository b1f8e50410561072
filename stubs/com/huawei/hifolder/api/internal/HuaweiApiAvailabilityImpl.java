// Stand-in for the cloud-folder client's availability check (HMS-style SDK piece missing from the first
// commit): the cloud-folder app must be installed in at least HIFOLDER_SUPPORT_MIN_VERSION_CODE.
package com.huawei.hifolder.api.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class HuaweiApiAvailabilityImpl extends HuaweiApiAvailability {
    /**
     * The cloud-folder app is not installed.
     */
    public static final int SERVICE_MISSING = 1;

    /**
     * The cloud-folder app is older than the client supports.
     */
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;

    private static final HuaweiApiAvailabilityImpl INSTANCE = new HuaweiApiAvailabilityImpl();

    public static HuaweiApiAvailabilityImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(HIFOLDER_PACKAGE_NAME_HUAWEI, 0);
            return info.getLongVersionCode() >= HIFOLDER_SUPPORT_MIN_VERSION_CODE ? 0 : SERVICE_VERSION_UPDATE_REQUIRED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    @Override
    public boolean isUserResolvableError(int resultCode) {
        return resultCode == SERVICE_MISSING || resultCode == SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * A resolvable error opens the app's store page, for the given request code.
     */
    @Override
    public void resolveError(Activity activity, int resultCode, int requestCode) {
        if (activity == null || !isUserResolvableError(resultCode)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + HIFOLDER_PACKAGE_NAME_HUAWEI));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("HuaweiApiAvailability", "no store to resolve " + resultCode);
        }
    }
}
