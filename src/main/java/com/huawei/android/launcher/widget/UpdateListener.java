package com.huawei.android.launcher.widget;

/**
 * Implemented by views that show memory usage and are refreshed with a used-memory percentage.
 */
public interface UpdateListener {
    /**
     * update widget memory view
     * @param memPercent used memory percent
     */
    public void refreshWidgetView(int memPercent);

    /**
     * get current memory used percent
     * @return value int
     */
    public int getCurrentMemPercent();

    /**
     * whether the widget should be notified.
     * @return boolean
     */
    public boolean shouldNotify();
}
