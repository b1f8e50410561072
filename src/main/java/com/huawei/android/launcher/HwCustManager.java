package com.huawei.android.launcher;

import com.huawei.cust.HwCustUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of customization objects, at most one per class, each created through
 * HwCustUtils.
 */
public class HwCustManager {
    private static final String TAG = "HwCustManager ";

    /** HashMap contains all the instances of class which have Cust Object, the key is class type,
     * the value is instance of class which has the same key.
     */
    private Map<Class<?>, Object> mCustHashMap = new HashMap<Class<?>, Object>();

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HwCustManager sInstance = null;

    private HwCustManager() {
    }

    /**
     * For get the only one HwCustManager
     * @return HwCustManager
     */
    public static HwCustManager getInstance() {
        if (sInstance == null) {
            synchronized (HwCustManager.class) {
                if (sInstance == null) {
                    sInstance = new HwCustManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * get HwCustObject
     * @param <T> The template
     * @param clazz The object class
     * @param params The object params
     * @return The class object
     */
    public <T> T getHwCustObj(Class<T> clazz, Object... params) {
        return getHwCustObj(clazz, false, params);
    }

    /**
     * get HwCustObject which can update the the map
     * @param <T> The template
     * @param clazz The object class
     * @param update if you want it a new one
     * @param params The object params
     * @return The Object
     */
    public <T> T getHwCustObj(Class<T> clazz, boolean update, Object... params) {
        // update=true discards any cached instance and forces a new createObj. If that creation
        // fails, the class is left with no entry.
        Object obj = mCustHashMap.get(clazz);
        if (update) {
            mCustHashMap.remove(clazz);
            obj = null;
        }
        if (obj == null) {
            obj = HwCustUtils.createObj(clazz, params);
            /*
             *creating instance may failed, when failed do not put to Map
             */
            if (obj != null) {
                mCustHashMap.put(clazz, obj);
            }
        }
        return (obj != null) ? (T) obj : null;
    }

    /**
     * Clears the map and drops the instance
     */
    public static synchronized void clearCustMap() {
        if (sInstance != null) {
            sInstance.mCustHashMap.clear();
            sInstance = null;
        }
    }
}
