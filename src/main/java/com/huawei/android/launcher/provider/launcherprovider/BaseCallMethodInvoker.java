package com.huawei.android.launcher.provider.launcherprovider;

import android.content.ContentProvider;
import android.os.Binder;
import android.os.Bundle;

/**
 * base invoker of call method
 *
 */
public abstract class BaseCallMethodInvoker {
    // the header pointer to get and handle call method
    protected ICallMethodHandler mMethodHandler;
    protected ICallMethodHandler mLastHandler;

    /**
     * params of call method, contains caller info and call method info
     */
    public static class CallMethodParams {
        final int mPid;
        final int mUid;
        final String mCallingPackageName;
        final String mMethodName;
        final String mMethodArgs;
        final Bundle mExtras;

        public CallMethodParams(String methodName, String methodArgs, Bundle extras, ContentProvider provider) {
            mMethodName = methodName;
            mMethodArgs = methodArgs;
            mExtras = extras;
            mCallingPackageName = provider.getCallingPackage();
            mUid = Binder.getCallingUid();
            mPid = Binder.getCallingPid();
        }

        public int getPid() {
            return mPid;
        }

        public int getUid() {
            return mUid;
        }

        public String getCallingPackageName() {
            return mCallingPackageName;
        }

        public String getMethodName() {
            return mMethodName;
        }

        public String getMethodArgs() {
            return mMethodArgs;
        }

        public Bundle getExtras() {
            return mExtras;
        }

        @Override
        public String toString() {
            return "call method:" + mMethodName + " method args:" + mMethodArgs
                    + " callingPackageName:" + mCallingPackageName;
        }
    }

    public Bundle handleCallMethod(String methodName, String methodArgs, Bundle extras, ContentProvider provider) {
        if (mMethodHandler == null) {
            return null;
        }
        CallMethodParams methodParams = new CallMethodParams(methodName, methodArgs, extras, provider);
        return mMethodHandler.handleCallMethod(methodParams);
    }

    /**
     * add a new handler of call method to current tail-handler,
     * and update current tail-handler to the new one
     *
     * @param methodHandler the new handler
     */
    public void registerMethodHandler(ICallMethodHandler methodHandler) {
        if (methodHandler == null) {
            return;
        }

        // link the last handler to method handler
        mLastHandler.setNextHandler(methodHandler);

        // switch the last handler with method handler
        mLastHandler = methodHandler;
    }
}
