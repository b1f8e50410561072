/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.recents.model.TaskKeyLruCache (not
 * served by any registry): a least-recently-used cache of values per task. An entry is stale once the
 * task was active again after it was stored, and is then dropped on read.
 */
package com.android.systemui.shared.recents.model;

import android.util.LruCache;

public class TaskKeyLruCache<V> {
    private final LruCache<Integer, Entry<V>> mCache;

    private static final class Entry<V> {
        final Task.TaskKey key;
        final V value;

        Entry(Task.TaskKey key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    public TaskKeyLruCache(int cacheSize) {
        mCache = new LruCache<>(cacheSize);
    }

    /** The value stored for the task, or null when there is none or the task changed since. */
    public final V getAndInvalidateIfModified(Task.TaskKey key) {
        Entry<V> entry = mCache.get(key.id);
        if (entry == null) {
            return null;
        }
        if (entry.key.windowingMode != key.windowingMode || entry.key.lastActiveTime != key.lastActiveTime) {
            mCache.remove(key.id);
            return null;
        }
        return entry.value;
    }

    public final void put(Task.TaskKey key, V value) {
        if (key == null || value == null) {
            return;
        }
        mCache.put(key.id, new Entry<>(key, value));
    }

    /** Replaces the value of a task that the cache holds, keeping its key; other tasks are left out. */
    public final void updateIfAlreadyInCache(int taskId, V value) {
        Entry<V> entry = mCache.get(taskId);
        if (entry != null && value != null) {
            mCache.put(taskId, new Entry<>(entry.key, value));
        }
    }

    public final void evictAll() {
        mCache.evictAll();
    }
}
