package com.huawei.android.launcher.quickstep.util;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Hands motion events on to a consumer that may come later: until it is set, copies of the events
 * are kept, and the consumer gets them first.
 */
public class CachedEventDispatcher {
    private final List<MotionEvent> mCache = new ArrayList<>();
    private Consumer<MotionEvent> mConsumer;

    public void setConsumer(Consumer<MotionEvent> consumer) {
        mConsumer = consumer;
        if (consumer == null) {
            return;
        }
        for (MotionEvent event : mCache) {
            consumer.accept(event);
            event.recycle();
        }
        mCache.clear();
    }

    public boolean hasConsumer() {
        return mConsumer != null;
    }

    public void dispatchEvent(MotionEvent event) {
        if (mConsumer != null) {
            mConsumer.accept(event);
        } else {
            mCache.add(MotionEvent.obtain(event));
        }
    }
}
