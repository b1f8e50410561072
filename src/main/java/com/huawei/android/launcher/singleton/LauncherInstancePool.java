/*
 * Keeps releasable objects in a list and hands back each one's list position as an integer token
 * for later lookup. The static methods use the current Launcher's pool, or a shared temporary pool
 * while no Launcher exists. When a launcher pool is set up, onLauncherCreated moves the temporary
 * entries into it. onLauncherDestroy calls release on every entry and then clears the list, so
 * tokens only resolve until then.
 */
package com.huawei.android.launcher.singleton;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class LauncherInstancePool {
    private static final String TAG = "LauncherInstancePool";

    /**
     * Holds instances pushed while Launcher.getLauncher() returns null.
     */
    private static final LauncherInstancePool TEMP_POOL = new LauncherInstancePool();

    private final List<Instance> mInstanceList = new CopyOnWriteArrayList<>();

    /**
     * defined an instance.
     */
    public interface Instance {
        /**
         * release.
         */
        void release();
    }

    private LauncherInstancePool() {
    }

    /**
     * push instance into the pool.
     */
    public static int pushInstance(Instance instance) {
        Objects.requireNonNull(instance);
        return getPool().push(instance);
    }

    /**
     * take instance from the pool.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Instance> T getInstance(Class<T> clazz, int token) {
        final Instance instance = getPool().get(token);
        // The class must match exactly, so a subclass of clazz yields null, as does an
        // out-of-range token such as 2 in a pool of size 2.
        if (instance != null && instance.getClass() == clazz) {
            return (T) instance;
        }
        return null;
    }

    private static LauncherInstancePool getPool() {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return TEMP_POOL;
        }
        return launcher.getInstancePool();
    }

    /**
     * create a pool for the launcher.
     */
    public static LauncherInstancePool createInstancePool(Launcher launcher) {
        Objects.requireNonNull(launcher);
        Logger.info(TAG, "createInstancePool -> create pool");
        // The launcher argument is only null-checked, not kept.
        return new LauncherInstancePool();
    }

    /**
     * transfer temp pool to launcher pool.
     */
    public void onLauncherCreated() {
        Logger.info(TAG, "onLauncherCreated -> transfer result:" + TEMP_POOL.transferTo(this) + ", pool size:"
                + this.mInstanceList.size());
    }

    /**
     * release all instances and clear the pool.
     */
    public void onLauncherDestroy() {
        Logger.info(TAG, "onLauncherDestroy -> start clear InstanceList, size:" + this.mInstanceList.size());
        this.mInstanceList.forEach(Instance::release);
        this.mInstanceList.clear();
    }

    private boolean isPoolEmpty() {
        return this.mInstanceList.isEmpty();
    }

    private boolean transferTo(LauncherInstancePool target) {
        if (isPoolEmpty()) {
            Logger.info(TAG, "transferTo -> pool is empty");
            return false;
        }
        // Entries keep their order and are appended after any the target already holds.
        target.mInstanceList.addAll(this.mInstanceList);
        this.mInstanceList.clear();
        return true;
    }

    private synchronized int push(Instance instance) {
        // The token is the size before the add, so an empty pool's first push gets 0; synchronized
        // keeps the size read and the add together when pushes race.
        final int token = this.mInstanceList.size();
        this.mInstanceList.add(instance);
        return token;
    }

    private Instance get(int token) {
        if (token < 0 || token >= this.mInstanceList.size()) {
            return null;
        }
        return this.mInstanceList.get(token);
    }
}
