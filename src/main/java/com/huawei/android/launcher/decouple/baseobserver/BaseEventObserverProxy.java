/*
 * Wraps one observer with a type flag and, for a nonzero type, the time it was wrapped, so a cache
 * can tell whether it has outlived a one-second window. Type 0 means permanent and never expires,
 * and any other value means temporary.
 */
package com.huawei.android.launcher.decouple.baseobserver;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 观察者代理类
 * 存储观察者，主要作用用于延时释放临时的观察者
 * 避免动画相关的观察者的被删除。
 */
public class BaseEventObserverProxy {

    // 时间间隔，单位毫秒，临时观察者注册后超过该时长即视为过期
    private static final long DELAY_MSEC_TO_REMOVE_OBSERVER = 1000;

    /**
     * 观察者, 需要代理的目标类
     */
    private BaseEventObserver mEventObserver;

    /**
     * 观察者的类型
     */
    private int mObserverType;

    /**
     * 注册时的时间戳，只针对于临时的观察者（可删除的临时观察者）
     */
    private long mRegistTimestamp;

    public BaseEventObserverProxy(BaseEventObserver observer, int type) {
        mEventObserver = observer;
        mObserverType = type;
        initRegistedTimestamp();
    }

    private void initRegistedTimestamp() {
        if (mObserverType != 0) {
            // Permanent proxies leave the timestamp at 0, and isObserverExpired never reads it for
            // them.
            mRegistTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * 判断是否超时
     */
    public boolean isObserverExpired() {
        if (mObserverType == 0) {
            // 永久观察者，不会超时
            return false;
        }
        boolean result = false;
        // The test is strictly greater: a proxy registered at 5000 ms is still live at 6000 and
        // expired at 6001.
        if (System.currentTimeMillis() > mRegistTimestamp + DELAY_MSEC_TO_REMOVE_OBSERVER) {
            if (mEventObserver != null) {
                Logger.info("BaseEventObserverProxy ",
                        String.format(Locale.ENGLISH, "event observer: %s is temporary"
                                        + " and expired",
                                mEventObserver.getClass().getName()));
            }
            result = true;
        }
        return result;
    }

    public BaseEventObserver getObserver() {
        return mEventObserver;
    }
}
