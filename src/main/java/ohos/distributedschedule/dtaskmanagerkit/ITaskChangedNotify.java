package ohos.distributedschedule.dtaskmanagerkit;

/**
 * Implement this interface to obtain information about changes to the DTaskInfo instance.
 *
 */
public interface ITaskChangedNotify {
    /**
     * Notify when the task list is changed
     *
     * @param deviceId device ID
     */
    void notifyTasksChanged(String deviceId);

    /**
     * Notify a snapshot.
     *
     * @param deviceId device ID
     * @param taskId task ID
     */
    void notifySnapshot(String deviceId, int taskId);

    /**
     * Notify a device disconnection.
     *
     * @param deviceId device ID
     * @param reason reason for disconnection
     */
    void notifyNetDisConnect(String deviceId, int reason);

    /**
     * Notify an OSD set changes.
     *
     * @param deviceId device ID
     * @param isOsdSwitchOn whether the quick application assistant is turned on
     */
    void notifyOsdSwitchChange(String deviceId, boolean isOsdSwitchOn);

    /**
     * Notify a business conflict.
     *
     * @param deviceId device ID
     * @param businessId business ID
     * @param businessType business type
     */
    void notifyBusinessConflict(String deviceId, String businessId, long businessType);
}
