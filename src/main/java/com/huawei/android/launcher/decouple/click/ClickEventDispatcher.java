/*
 * Gives view code one place to ask whether an observer wants to take over a click or a long click.
 * Each dispatch asks the matching cache for the first live observer that accepts the view. It then
 * turns that observer's answer into 0, meaning run the normal logic, or 1, meaning stop. Loading
 * the class registers one permanent click observer before the singleton exists.
 */
package com.huawei.android.launcher.decouple.click;

import android.view.View;

import com.huawei.android.launcher.abilityform.CloneAppViewClickEventObserver;
import com.huawei.android.launcher.decouple.baseobserver.BaseEventObserverProxy;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 负责管理所有view的事件分发器
 * 不同的观察者可以观察或者更新图标view的事件
 */
public class ClickEventDispatcher {

    private static final ClickEventDispatcher INSTANCE;

    static {
        // This runs on first use of the class, so the observer is in the click cache before any
        // dispatchClickEvent call; it goes only to the click cache, and the long-click cache is
        // fed through LongClickEventObserverManager.
        ClickEventObserverManager.getInstance().registerPermanent(new CloneAppViewClickEventObserver());
        INSTANCE = new ClickEventDispatcher();
    }

    private ClickEventDispatcher() {
    }

    /**
     * 长按事件的事件分发
     *
     * @param view 被长按的view
     * @return 0 继续原长按逻辑，1 不再继续
     */
    public int dispatchLongClickEvent(View view) {
        try {
            BaseEventObserverProxy baseEventObserverProxy = LongClickEventObserversCache.getInstance().findAvailableProxy(view);

            if (baseEventObserverProxy == null) {
                return 0;
            }
            // This guards the cast below; a null observer also fails instanceof and yields 0.
            if (!(baseEventObserverProxy.getObserver() instanceof ClickEventObserver)) {
                return 0;
            }

            ClickEventObserver clickEventObserver = (ClickEventObserver) baseEventObserverProxy.getObserver();
            Logger.info("ClickEventDispatcher", String.format(Locale.ENGLISH, "find available long click observer: %s", clickEventObserver.getClass().getName()));
            // Unlike clicks, no handler is invoked here, and only the continue flag decides the
            // result.
            return clickEventObserver.isContinueToExecuteLongClickLogic() ? 0 : 1;
        } catch (Exception e) {
            Logger.info("ClickEventDispatcher", "dispatchBackEvent occured exception");
        }
        // Any exception from the lookup or the observer falls back to 0, so the original behaviour
        // still runs.
        return 0;
    }

    /**
     * 点击事件的事件分发
     *
     * @param view 被点击的view
     * @return 0 继续原点击逻辑，1 不再继续
     */
    public int dispatchClickEvent(View view) {
        try {
            BaseEventObserverProxy baseEventObserverProxy = ClickEventObserversCache.getInstance().findAvailableProxy(view).orElse(null);

            if (baseEventObserverProxy == null) {
                return 0;
            }
            if (!(baseEventObserverProxy.getObserver() instanceof ClickEventObserver)) {
                return 0;
            }

            ClickEventObserver clickEventObserver = (ClickEventObserver) baseEventObserverProxy.getObserver();
            Logger.info("ClickEventDispatcher", String.format(Locale.ENGLISH, "dispatchClickEvent find available long click observer: %s", clickEventObserver.getClass().getName()));
            // The handler runs before the flag is read, so the observer acts even when it lets the
            // normal click continue.
            clickEventObserver.handleClickEvent();
            return clickEventObserver.isContinueToExecuteClickLogic() ? 0 : 1;
        } catch (Exception e) {
            Logger.info("ClickEventDispatcher", "dispatchClickEvent dispatchBackEvent occured exception");
        }
        return 0;
    }

    public static ClickEventDispatcher getInstance() {
        return INSTANCE;
    }
}
