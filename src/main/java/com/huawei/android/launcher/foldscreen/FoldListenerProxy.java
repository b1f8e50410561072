package com.huawei.android.launcher.foldscreen;

/**
 * fold screen listener proxy
 */
public interface FoldListenerProxy {
    /**
     * add fold screen listener
     *
     * @param listener listener
     */
    void addFoldDisplayChangeListener(FoldDisplayChangeListener listener);

    /**
     * remove fold screen listener
     *
     * @param listener listener
     */
    void removeFoldDisplayChangeListener(FoldDisplayChangeListener listener);
}
