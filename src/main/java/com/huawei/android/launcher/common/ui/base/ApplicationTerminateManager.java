/*
 * Process-wide singleton that keeps termination callbacks in the order they were added. It calls
 * each one when the application's onTerminate forwards to it. It registers itself with
 * SingletonsManager when created.
 */
package com.huawei.android.launcher.common.ui.base;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationTerminateManager implements ISingleton {
    /**
     * Implemented by components that must undo registrations when the application terminates.
     */
    public interface TerminateCallBack {
        void onTerminate();
    }

    private static final ApplicationTerminateManager INSTANCE = new ApplicationTerminateManager();
    /**
     * Copy-on-write, so a callback added while onTerminate loops is not called in that pass.
     */
    private List<TerminateCallBack> mTerminateCallBacks = new CopyOnWriteArrayList<>();

    private ApplicationTerminateManager() {
        SingletonsManager.getInstance().register(this);
    }

    public static ApplicationTerminateManager getInstance(){
        return INSTANCE;
    }

    /**
     * Ignores null and any callback that equals one already held, so each callback runs at most
     * once per termination.
     */
    public void addTerminateCallBack(TerminateCallBack terminateCallBack){
        if (terminateCallBack == null){
            return;
        }

        if (!mTerminateCallBacks.contains(terminateCallBack)){
            mTerminateCallBacks.add(terminateCallBack);
        }
    }

    /**
     * Tells every callback, in the order they were added, that the application terminates.
     */
    public void onTerminate() {
        for (TerminateCallBack terminateCallBack : mTerminateCallBacks) {
            terminateCallBack.onTerminate();
        }
    }

    @Override
    public void releaseResource(Context context) {

    }
}
