package com.huawei.android.launcher.provider.launcherprovider;

import android.os.Bundle;

/**
 * base interface of call method
 *
 */
public interface ICallMethodHandler {
    /**
     * set next handler of current handler
     *
     * @param nextHandler the next handler
     */
    void setNextHandler(ICallMethodHandler nextHandler);

    /**
     * check whether the caller has permission for current handler
     *
     * @param methodParams parameters of the call method
     * @return true if caller has permission,otherwise false
     */
    boolean isPermissionSatisfy(BaseCallMethodInvoker.CallMethodParams methodParams);

    /**
     * handle the call method with the params info
     *
     * @param methodParams parameters of the call method
     * @return result of the call method
     */
    Bundle handleCallMethod(BaseCallMethodInvoker.CallMethodParams methodParams);
}
