/*
 * Builds one fixed chain of QsgDialogStartHelper, OucCotaStartHelper,
 * IndustryControlAppStartHelper and MdmConfigAppStartHelper, and exposes it as a lazily created
 * singleton so the helpers' cached state survives between calls. Only the first helper forces its
 * successor, so one doStartUp call can show the dialog and then launch at most one of the three
 * later targets.
 */
package com.huawei.launcher.cust.startup;

import android.content.Context;

/**
 * cust start app manager
 */
public class CustStartAppManager {
    private final IStartupHelper mFirstStartHelper;

    private CustStartAppManager() {
        // Forcing the next helper means the later steps are tried whether or not the dialog was
        // shown.
        mFirstStartHelper = new QsgDialogStartHelper().setIsForcedStartNext(true);

        IStartupHelper preHelper = mFirstStartHelper;

        AbsStartupHelper curHelper = new OucCotaStartHelper();
        preHelper.setNextStartHelper(curHelper);
        preHelper = curHelper;

        curHelper = new IndustryControlAppStartHelper();
        preHelper.setNextStartHelper(curHelper);
        preHelper = curHelper;

        curHelper = new MdmConfigAppStartHelper();
        preHelper.setNextStartHelper(curHelper);
    }

    /**
     * get a instance of CustStartAppManager
     *
     * @return CustStartAppManager
     */
    public static synchronized CustStartAppManager getInst() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * try to start something be configured
     *
     * @param context context
     */
    public void doStartUp(Context context) {
        mFirstStartHelper.startUp(context);
    }

    /**
     * do some clean up
     */
    public void doCleanUp() {
        mFirstStartHelper.doCleanUp();
    }

    /**
     * The holder class defers construction until getInst first reads INSTANCE, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final CustStartAppManager INSTANCE = new CustStartAppManager();
    }
}
