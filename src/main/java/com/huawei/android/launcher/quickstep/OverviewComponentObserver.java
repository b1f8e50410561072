package com.huawei.android.launcher.quickstep;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Which activity shows the overview: this launcher when it is the default home app, otherwise the
 * third-party home ("third home"). The home intent starts the overview activity.
 */
public class OverviewComponentObserver {
    private final Context mContext;
    private final ActivityControlHelper mActivityControlHelper = new LauncherActivityControllerHelper();
    private ComponentName mHomeComponent;

    public OverviewComponentObserver(Context context) {
        mContext = context;
        updateOverviewTargetsWhenUIHomeLauncherCreate();
    }

    /** Looks up the default home activity again, e.g. once the launcher's home activity exists. */
    public void updateOverviewTargetsWhenUIHomeLauncherCreate() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = mContext.getPackageManager().resolveActivity(home, 0);
        mHomeComponent = info == null || info.activityInfo == null ? null
                : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public Intent getOverviewIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mHomeComponent != null) {
            intent.setComponent(mHomeComponent);
        } else {
            intent.setPackage(mContext.getPackageName());
        }
        return intent;
    }

    public ActivityControlHelper getActivityControlHelper() {
        return mActivityControlHelper;
    }

    public boolean isHome(ComponentName componentName) {
        return componentName != null && mHomeComponent != null
                && componentName.getPackageName().equals(mHomeComponent.getPackageName());
    }

    public boolean isThirdHome() {
        return mHomeComponent != null && !mContext.getPackageName().equals(mHomeComponent.getPackageName());
    }
}
