/*
 * Maps each key to an ArrayList of values on top of ConcurrentHashMap, and creates the list when a
 * key gets its first value.
 */
package com.huawei.android.launcher.utils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Multi HashMap
 */
public class MultiHashMap<K,V> extends ConcurrentHashMap<K,ArrayList<V>>{

    public MultiHashMap() {
    }

    public MultiHashMap(int size) {
        super(size);
    }

    public void addToList(K key, V value) {
        ArrayList<V> list = get(key);
        if (list == null) {
            list = new ArrayList<>(16);
            list.add(value);
            put(key, list);
        } else {
            list.add(value);
        }
    }

    public MultiHashMap<K,V> copy() {
        MultiHashMap<K,V> multiMap = new MultiHashMap<K,V>(size());
        for (Map.Entry<K,ArrayList<V>> entry : entrySet()) {
            // Each list is copied into a new ArrayList, so changing the lists of the copy leaves
            // the original's lists alone, though both share the value objects.
            multiMap.put(entry.getKey(), new ArrayList<V>(entry.getValue()));
        }
        return multiMap;
    }
}
