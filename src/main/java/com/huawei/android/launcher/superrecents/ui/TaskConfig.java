/*
 * Set of capability flags for a task, covering icon clicks and long clicks, lock-to-app, lock
 * task, multi-task, multi-window and app lock, plus whether the task is remote.
 */
package com.huawei.android.launcher.superrecents.ui;

public interface TaskConfig {

    /**
     * TaskConfig
     */
    TaskConfig DEFAULT = new TaskConfig() {
        public boolean isSupportIconClick() {
            return true;
        }

        public boolean isSupportIconLongClick() {
            return true;
        }

        public boolean isSupportLockToApp() {
            return true;
        }

        public boolean isSupportLockTask() {
            return true;
        }

        public boolean isSupportMultiTask() {
            return true;
        }

        public boolean isSupportMultiWindow() {
            return true;
        }

        public boolean isSupportAppLock() {
            return true;
        }
    };

    boolean isSupportIconClick();

    boolean isSupportIconLongClick();

    boolean isSupportLockToApp();

    boolean isSupportLockTask();

    boolean isSupportMultiTask();

    boolean isSupportMultiWindow();

    boolean isSupportAppLock();

    /**
     * is Remote Task
     *
     * @return boolean
     */
    default boolean isRemoteTask() {
        // DEFAULT does not override this, so it enables all seven capabilities yet reports a local
        // task.
        return false;
    }
}
