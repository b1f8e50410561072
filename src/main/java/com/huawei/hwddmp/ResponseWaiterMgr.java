/*
 * Tracks waiters that block for a reply, keyed by their sequence number, with the map itself used
 * as the lock. A reply unlocks its waiter by sequence and session, and losing a session or device
 * unlocks every matching waiter with DISCONNECTED. Each unlocked waiter is dropped from the map at
 * the same time, while removeTask drops one without waking it.
 */
package com.huawei.hwddmp;

import android.util.Log;

import com.huawei.hwddmp.sessionservice.Session;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A task manager which handles a task queue. New tasks can be added and old tasks can be
 * unlocked by task's id.
 */

class ResponseWaiterMgr {
    private static final String TAG = "CtrlBus";

    private final Map<Long, ResponseWaiter> taskQueue;

    ResponseWaiterMgr() {
        taskQueue = new HashMap<>();
    }

    void addTask(ResponseWaiter task) {
        synchronized (taskQueue) {
            // A waiter with an already used sequence replaces the earlier one.
            taskQueue.put(task.getSequence(), task);
        }
    }

    void removeTask(long seq) {
        synchronized (taskQueue) {
            taskQueue.remove(seq);
        }
    }

    void unlockTask(Session session, long sequence, RStatus status) {
        synchronized (taskQueue) {
            ResponseWaiter task = taskQueue.get(sequence);
            if (task != null) {
                // The session is compared by reference. A reply from another session leaves the
                // waiter queued and still blocked, without logging.
                if (task.belongsTo(session)) {
                    task.unlock(status);
                    taskQueue.remove(sequence);
                }
            } else {
                Log.e(TAG, "unknown response sequence");
            }
        }
    }

    void killTasks(Session session) {
        synchronized (taskQueue) {
            Log.i(TAG, "killing tasks on " + session.toString()
                    + " ,size=" + taskQueue.size());
            Iterator<Map.Entry<Long, ResponseWaiter>> itr = taskQueue.entrySet().iterator();

            while (itr.hasNext()) {
                Map.Entry<Long, ResponseWaiter> entry = itr.next();
                ResponseWaiter task = entry.getValue();
                if (task.belongsTo(session)) {
                    // A non-TIMEOUT status makes block() stop waiting instead of running to its
                    // deadline. The iterator's remove avoids a ConcurrentModificationException.
                    task.unlock(new RStatus(RStatus.Status.DISCONNECTED, null));
                    itr.remove();
                }
            }
        }
    }

    /**
     * kill tasks by device ID.
     *
     * @param devId deviceId
     */
    void killTasksByDeviceId(String devId) {
        synchronized (taskQueue) {
            Log.i(TAG, "killing tasks on device, size=" + taskQueue.size());
            Iterator<Map.Entry<Long, ResponseWaiter>> itr = taskQueue.entrySet().iterator();

            while (itr.hasNext()) {
                Map.Entry<Long, ResponseWaiter> entry = itr.next();
                ResponseWaiter task = entry.getValue();
                // Waiters with no session match any device id.
                if (task.belongsTo(devId)) {
                    task.unlock(new RStatus(RStatus.Status.DISCONNECTED, null));
                    itr.remove();
                }
            }
        }
    }
}
