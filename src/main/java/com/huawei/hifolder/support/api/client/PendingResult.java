package com.huawei.hifolder.support.api.client;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * PendingResult
 */
public abstract class PendingResult<R extends Result> {
    /**
     * 接口调用方通过阻塞的方式等待接口的调用结果。
     *
     * @return 调用结果
     */
    public abstract R await();

    /**
     * 接口调用方通过阻塞的方式等待接口的调用结果，在限定的时间内阻塞等待结果。
     *
     * @param time     等待的超时时间
     * @param timeUnit 超时时间的单位
     * @return Result 返回阻塞或者超时结果
     */
    public abstract R await(long time, TimeUnit timeUnit);

    /**
     * 接口调用方可以通过此方法传入一个回调接口。
     *
     * @param resultCallback 调用接口返回结果
     */
    public abstract void setResultCallback(ResultCallback<R> resultCallback);

    /**
     * 接口调用方可以通过此方法传入一个回调接口，并指定回调所在线程的Looper
     *
     * @param looper         回调所在线程的Looper
     * @param resultCallback 调用接口返回结果
     */
    public abstract void setResultCallback(Looper looper, ResultCallback<R> resultCallback);
}
