/*
 * Bridges the simple launcher to an optional NSD facility on a workspace object through
 * reflection. checkNsd reads the sys.nsd.support property and, when bit 0 is set, looks up six
 * named methods on the workspace's runtime class and keeps them in fields. Support is switched on
 * only if all six were found. The start, stop, adjust, release, reset-page and enable-save calls
 * then invoke those stored methods on the workspace passed to them, so they rely on checkNsd
 * having run first. Start, stop and adjust also act only when the constructor's context was a
 * SimpleUILauncher, and reflection access or invocation failures are logged, not rethrown.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HwCustSimpleWorkspaceImpl extends HwCustSimpleWorkspace {
    private static final String TAG = "HwCustSimpleWorkspaceImpl";

    // releases the NSD engine
    private Method mReleaseNsdMethod;

    // NSD reset function to set which page to be saved location
    private Method mResetSaveNsdMethod;

    // starts the NSD engine
    private Method mStartNsdMethod;

    // stops the NSD engine
    private Method mStopNsdMethod;

    // adjusts NSD with the current position
    private Method mAdjNsdMethod;

    // flag used to save current launcher status
    private boolean mIsSimpleUiLauncherMode;

    // enables saving of the NSD scroll state
    private Method mEnableNsdSaveMethod;

    public HwCustSimpleWorkspaceImpl(Context context) {
        super(context);

        // The mode is fixed once here; it gates startScrollNsd, stopScrollNsd and adjScrollNsd,
        // but not release, page reset or enable-save.
        if (context instanceof SimpleUILauncher) {
            mIsSimpleUiLauncherMode = true;
        } else {
            mIsSimpleUiLauncherMode = false;
        }
    }

    /**
     * check NSD method available or not when init workspace.
     * If not, will set default to no support
     */
    @Override
    public void checkNsd(Object workspace) {
        // workspace is gone, just return
        if (null == workspace) {
            return;
        }

        // NSD is not enabled by the system property, just return
        int nSupport = SystemPropertiesEx.getInt("sys.nsd.support", 0);
        // Any bit outside the low two clears the whole value, e.g. 5 (binary 101) becomes 0 and
        // NSD stays off, while 3 is kept as is.
        if ((nSupport & (~3)) != 0) {
            nSupport = 0;
        }

        // Only bit 0 enables NSD: 1 and 3 pass, while 0 and 2 turn support off and skip the method
        // lookup entirely.
        if ((nSupport & 1) != 1) {
            if (Logger.isLoggable(3)) {
                Logger.dbg(TAG, "checkNsd: mIsSupportNsd is " + isSupportNsd());
            }
            setIsSupportNsd(false);
            return;
        }

        // Lookups use exact names and parameter types on the workspace's runtime class; getMethod
        // finds public methods only, inherited ones included.
        try {
            Class<? extends Object> protClass = workspace.getClass();
            mReleaseNsdMethod = protClass.getMethod("releaseNSD");
            mResetSaveNsdMethod = protClass.getMethod("resetSaveNSD", int.class);
            mStartNsdMethod = protClass.getMethod("startNsd", int.class);
            mStopNsdMethod = protClass.getMethod("stopNsd");
            mAdjNsdMethod = protClass.getMethod("adjNsd", String.class);
            mEnableNsdSaveMethod = protClass.getMethod("enableNsdSave");
        } catch (NoSuchMethodException execpt) {
            // When a name is missing, fields assigned before it keep their new Method and later
            // ones keep whatever they held, so the null check below decides support.
            Logger.err(TAG, "fail to check NSD method !");
        }

        // Support needs every one of the six methods; a single null leaves NSD off.
        if ((null != mStartNsdMethod) && (null != mStopNsdMethod) && (null != mAdjNsdMethod)
                && (null != mReleaseNsdMethod) && (null != mEnableNsdSaveMethod)
                && (null != mResetSaveNsdMethod)) {
            setIsSupportNsd(true);
        } else {
            setIsSupportNsd(false);
        }

        if (Logger.isLoggable(3)) {
            Logger.info(TAG, "checkNsd: mIsSupportNsd is " + isSupportNsd());
        }
    }

    @Override
    public void startScrollNsd(Object workspace) {
        // return back continuous for workspace is gone and launcher situation
        if (workspace == null || !isInSimpleUiLauncherMode()) {
            return;
        }

        try {
            // ask the launcher which NSD step to run
            int nNsdCase = HwCustSimpleUILauncher.nsdProcessCase();

            switch (nNsdCase) {
                case 0:
                    releaseNsdFunction(workspace);
                    setIsSupportNsd(false);
                    break;
                case 1:
                    // The stored page is applied once and then set back to 0, so the same reset is
                    // not replayed on a later start.
                    resetNsdSavePage(workspace, HwCustSimpleUILauncher
                            .getResetSavePageInfo());
                    HwCustSimpleUILauncher.setResetSavePageInfo(0);
                    break;
                case 2:
                    // The case value itself, 2, is what startNsd receives as its int argument.
                    mStartNsdMethod.invoke(workspace, nNsdCase);
                    break;
                case 3:
                    // The package-changed flag is cleared together with rebuilding the scene
                    // parameters.
                    HwCustSimpleUILauncher.initNsdScenePara();
                    HwCustSimpleLauncherModel.setIsNsdAppPackageChanged(false);
                    break;
                default:
                    // do nothing
                    break;
            }
        } catch (IllegalAccessException illegalExec) {
            Logger.err(TAG, " startScrollNsd meets illegal access");
        } catch (InvocationTargetException invacExce) {
            Logger.err(TAG, " startScrollNsd meets some invocation exception");
        }

    }

    @Override
    public void stopScrollNsd(Object workspace) {
        // return back continuous for workspace is gone and launcher situation
        if (workspace == null || !isInSimpleUiLauncherMode()) {
            return;
        }

        try {
            if (null != mStopNsdMethod) {
                mStopNsdMethod.invoke(workspace);
            } else {
                Logger.err(TAG, "NSD method stop null!");
            }
        } catch (IllegalAccessException illegalExec) {
            Logger.err(TAG, " stopScrollNsd meets illegal access");
        } catch (InvocationTargetException invacExce) {
            Logger.err(TAG, " stopScrollNsd meets some invocation exception");

        }
    }

    @Override
    public void adjScrollNsd(Object workspace, int currentPos) {
        // return back continuous for workspace is gone and launcher situation
        if (workspace == null || !isInSimpleUiLauncherMode()) {
            return;
        }

        try {
            if (null != mAdjNsdMethod) {
                // adjNsd was looked up with a String parameter, so the position is passed in
                // decimal form, e.g. 3 becomes "3".
                mAdjNsdMethod.invoke(workspace, Integer.toString(currentPos));
            }
        } catch (IllegalAccessException illegaExec) {
            Logger.err(TAG, " adjScrollNsd meets illegal access");
        } catch (InvocationTargetException invacExce) {
            Logger.err(TAG, " adjScrollNsd meets some invocation exception");
        }
    }

    @Override
    public void releaseNsdFunction(Object workspace) {
        // workspace is gone, just return
        if (null == workspace) {
            return;
        }

        // NSD is no longer supported once released
        setIsSupportNsd(false);

        // Support is already off before the release call, so it stays off even if the method was
        // never found or the call throws.
        try {
            if (null != mReleaseNsdMethod) {
                mReleaseNsdMethod.invoke(workspace);
            }
        } catch (IllegalAccessException illegaExec) {
            Logger.err(TAG, " releaseNsdFunction meets illegal access");
        } catch (InvocationTargetException invacExce) {
            Logger.err(TAG, " releaseNsdFunction meets some invocation exception");
        }
    }

    @Override
    public void resetNsdSavePage(Object workspace, int resetPg) {
        // workspace is gone, just return
        if (null == workspace) {
            return;
        }

        try {
            // Does nothing when checkNsd did not find resetSaveNSD; resetPg is passed as the
            // method's int argument.
            if (null != mResetSaveNsdMethod) {
                mResetSaveNsdMethod.invoke(workspace, resetPg);
            }
        } catch (IllegalAccessException illegaExec) {
            Logger.err(TAG, " resetNsdSavePage meets illegal access");
        } catch (InvocationTargetException invacExce) {
            Logger.err(TAG, " resetNsdSavePage meets some invocation exception");
        }
    }

    @Override
    public void enableNsdScrollSave(Object workspace) {
        // workspace is gone, just return
        if (null == workspace) {
            return;
        }

        try {
            // Does nothing when checkNsd did not find enableNsdSave.
            if (null != mEnableNsdSaveMethod) {
                mEnableNsdSaveMethod.invoke(workspace);
            }
        } catch (IllegalAccessException illegaExec) {
            Logger.err(TAG, " enableNsdScrollSave meets illegal access");
        } catch (InvocationTargetException invacExce) {
            Logger.err(TAG, " enableNsdScrollSave meets some invocation exception");
        }
    }

    @Override
    public boolean isInSimpleUiLauncherMode() {
        return mIsSimpleUiLauncherMode;
    }

    @Override
    public int nsdSaveProcess() {
        // Returns 1 only when not in touch mode, not in the launcher's editor mode, loading has
        // finished, the NSD animation has finished and the bubble view is removed; any one failing
        // gives 0.
        if (isInTouchMode() || HwCustSimpleUILauncher.isInEditorMode()
                || (!HwCustSimpleUILauncher.isFinishLoadLauncher())
                || (!isNsdAnimationFinish()) || (!isBubbleViewEndRemoved())) {
            return 0;
        }

        return 1;
    }
}
