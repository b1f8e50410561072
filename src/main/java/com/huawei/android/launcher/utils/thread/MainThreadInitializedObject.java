package com.huawei.android.launcher.utils.thread;

import android.content.Context;
import android.os.Looper;

import com.huawei.android.launcher.utils.Logger;

import java.util.concurrent.ExecutionException;

/**
 * Provides a single instance for multiple objects lazy loading
 *
 * @param <T>  type T
 */
public class MainThreadInitializedObject<T> {
    private final ObjectProvider<T> mProvider;
    private T mProviderValue;

    public MainThreadInitializedObject(ObjectProvider<T> provider) {
        mProvider = provider;
    }

    /**
     * Gets the lazily initialized object, creating it on the main thread if needed
     * @param context context
     * @return lazy loading object
     */
    public T get(Context context) {
        // A null result from the provider is not cached, so the provider runs again on the next
        // call.
        if (mProviderValue != null) {
            return mProviderValue;
        }

        if (Looper.myLooper() == Looper.getMainLooper() && context != null && mProvider != null) {
            // The application context is passed so the created object does not hold a
            // shorter-lived context.
            mProviderValue = mProvider.get(context.getApplicationContext());
            return mProviderValue;
        } else {
            try {
                // Off the main thread the caller blocks until the main executor runs get, so
                // creation only ever happens on the main thread.
                return Executors.MAIN_EXECUTOR.submit(() -> get(context)).get();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                Logger.warn("MainThreadInitializedObject", "init object in main thread failed.");
            } catch (ExecutionException exception) {
                Logger.warn("MainThreadInitializedObject", "init object in main thread failed.");
                throw new IllegalStateException(exception.getCause());
            }
        }
        // After interruption this is whatever is cached, possibly null.
        return mProviderValue;
    }


    /**
     * Provider
     *
     * @param <T> type T
     *
     */
    public interface ObjectProvider<T> {
        /**
         * get provider value
         * @param context provider
         * @return object
         */
        T get(Context context);
    }

}
