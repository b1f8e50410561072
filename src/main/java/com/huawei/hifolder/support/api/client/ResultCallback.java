package com.huawei.hifolder.support.api.client;

/**
 * ResultCallback
 */
public interface ResultCallback<R> {
    /**
     * R为调用结果提供者。注意，回调可能在主线程进行，也可
     * 以在子线程执行，这依赖于接口调用方的具体选择。
     *
     * @param callback Result 调用返回结果信息
     */
    void onResult(R callback);
}
