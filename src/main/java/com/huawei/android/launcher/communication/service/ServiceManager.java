package com.huawei.android.launcher.communication.service;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service manager
 *
 */
public class ServiceManager {
    /**
     * Created lazily and guarded by the class lock in getInstance.
     */
    private static ServiceManager sInstance;

    private Map<String, Object> mServiceMap;

    private ServiceManager() {
        // ConcurrentHashMap lets services be registered and looked up from different threads
        // without extra locking.
        mServiceMap = new ConcurrentHashMap<>();
    }


    /**
     * Gets instance of service manager
     *
     * @return instance of service manager
     */
    public static ServiceManager getInstance() {
        // The whole check runs under the class lock, so only one instance is ever created.
        synchronized (ServiceManager.class) {
            if (sInstance == null) {
                sInstance = new ServiceManager();
            }
            return sInstance;
        }
    }

    /**
     * Puts service to service map
     *
     * @param className className
     * @param service   service
     */
    public void putService(String className, Object service) {
        // ConcurrentHashMap rejects null keys and values, so null input is dropped silently
        // instead of throwing.
        if (service == null || className == null) {
            return;
        }
        // A second service under the same name replaces the first.
        mServiceMap.put(className, service);
    }

    /**
     * Gets service
     *
     * @param className className
     * @return optional object
     */
    public Optional<Object> getService(String className) {
        Object service = mServiceMap.get(className);
        // Returns empty instead of null when nothing is registered under the name.
        if (service == null) {
            return Optional.empty();
        }
        return Optional.of(service);
    }
}
