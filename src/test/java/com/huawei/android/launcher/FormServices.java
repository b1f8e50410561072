package com.huawei.android.launcher;

import android.os.IBinder;
import android.os.ServiceManager;

import ohos.sysability.samgr.BundleManagerService;
import ohos.sysability.samgr.FormManagerService;
import ohos.sysability.samgr.SamgrService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's HarmonyOS system services: the device registers its system ability manager as
 * "SamgrService", with the bundle manager and form manager in it; Robolectric's ServiceManager knows
 * only Android's services, so this shadow answers that name with the stand-ins.
 */
@Implements(ServiceManager.class)
public class FormServices extends ShadowServiceManager {
    public static final BundleManagerService BUNDLES = new BundleManagerService();

    public static final FormManagerService FORMS = new FormManagerService(BUNDLES);

    /** False while the form manager has not started (the device sends common.event.CORE_SA_READY when it has). */
    public static volatile boolean formsReady = true;

    private static final SamgrService SAMGR = new SamgrService();

    private static final SamgrService STARTING = new SamgrService();

    static {
        SAMGR.addSystemAbility(SamgrService.BUNDLE_MANAGER_ID, BUNDLES);
        SAMGR.addSystemAbility(SamgrService.FORM_MANAGER_ID, FORMS);
        STARTING.addSystemAbility(SamgrService.BUNDLE_MANAGER_ID, BUNDLES);
    }

    @Implementation
    protected static IBinder getService(String name) {
        return "SamgrService".equals(name) ? (formsReady ? SAMGR : STARTING) : ShadowServiceManager.getService(name);
    }

    /** The host stands up another system ability (e.g. the distributed task manager, 1401). */
    public static void addSystemAbility(int id, IBinder ability) {
        SAMGR.addSystemAbility(id, ability);
    }
}
