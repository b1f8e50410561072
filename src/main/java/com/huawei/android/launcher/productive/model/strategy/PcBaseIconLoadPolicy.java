/*
 * Sets the PC launcher's clone-app flag and bottom marks on shortcut items while icons load.
 * Subclasses call handleCloneApp, and the base loading flow invokes the addBottomMarkIfNeeded
 * override. Both methods change the passed ShortcutInfo in place: its clone flag, the managers it
 * is registered with, and its mark container bitmap. The managers used are singletons reached
 * through getInstance or static calls.
 */
package com.huawei.android.launcher.productive.model.strategy;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.HwCustLauncher;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.MaliciousAppHelper;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.model.strategy.BaseIconLoadPolicy;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcMarkBitmapUtils;
import com.huawei.android.launcher.productive.PcTrustSpaceAppManager;
import com.huawei.android.launcher.utils.Logger;

/**
 * Abstract base strategy used to load the Icon item.
 */
public abstract class PcBaseIconLoadPolicy<T extends ShortcutInfo> extends BaseIconLoadPolicy {
    public PcBaseIconLoadPolicy(Context context, LoaderCursor cursor, BgDataModel dataModel,
                                HwCustLauncher launcherCust, LoaderTask loaderTask) {
        super(context, cursor, dataModel, launcherCust, loaderTask);
    }

    /**
     * Marks the item as a clone when any one of three checks passes: the package is a clone for
     * the given user, the intent's component is a clone, or the intent carries the clone flag.
     * When a check passes, the clone mark is also added to the icon's mark container. If nothing
     * matches, the item is left unchanged.
     */
    protected void handleCloneApp(ShortcutInfo info, UserHandleCompat user, Intent intent) {
        // A null info, component name or intent is logged and ignored, because each check below
        // dereferences one of them.
        if (info == null || info.componentName == null || intent == null) {
            Logger.err("PcBaseIconLoadPolicy ",
                "handleCloneApp.params is null.info：" + info + " .intent:" + intent);
            return;
        }
        CloneAppManager cloneAppManager = CloneAppManager.getInstance();
        if (cloneAppManager.isCloneAppByPkg(info.componentName.getPackageName(), user)
            || cloneAppManager.isCloneAppByCmp(intent.getComponent())
            || CloneAppManager.isCloneFlag(intent)) {
            info.isCloneApp = true;
            PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(info,
                "add_clone_mark_flag");
        }
    }

    /**
     * Registers the item with the trust-space, malicious-app and low-frequency helpers, then picks
     * the mark container bitmap.
     */
    @Override
    protected void addBottomMarkIfNeeded(ShortcutInfo info) {
        if (null == info) {
            return;
        }
        PcTrustSpaceAppManager.getInstance().addShortCutInfo(info);
        // This call must run before the mIsMaliciousApp check below, because that check reads the
        // flag it may set.
        MaliciousAppHelper.addMaliciousMarkIfNeeded(info);
        LowFrequencyAppManager.getInstance().addShortCutInfo(mContext, info);
        // A low-frequency mark is set first, so a malicious mark set later replaces it on the same
        // item.
        if (info.isFrequencyApp() && PcHomeLauncher.getLauncher() != null) {
            info.mMarkContainerBitmap =
                PcMarkBitmapUtils.getMarkContainerBitmap(PcHomeLauncher.getLauncher(),
                LowFrequencyAppManager.getLowFrequencyMarkBitmap());
        }
        if (info.mIsMaliciousApp && info.mBitmaps != null) {
            // Without a launcher the badge bitmap cannot be built, so the item keeps whatever mark
            // it already has.
            if (PcHomeLauncher.getLauncher() == null) {
                return;
            }
            info.mMarkContainerBitmap =
                PcMarkBitmapUtils.getMarkContainerForMaliciousApp(PcHomeLauncher.getLauncher(),
                MaliciousAppHelper.getMaliciousBadgeBitmap(info.mBitmaps.size() > 1));
        }
    }
}
