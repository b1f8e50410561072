/*
 * Keeps one process-wide list of window-move sessions, newest first, shared by every
 * MoveWindowSession. A session joins through offerSession when its move starts and leaves through
 * removeSession once it completes. getTopSession and getMovingTaskGroups loop over a copy taken
 * under mSessionLock, so session methods run without the lock held. The list answers three
 * questions: which pull session is newest, which task groups are temporarily away from a device,
 * and which sessions are heading to a device.
 */
package com.huawei.android.launcher.superrecents.move;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.devices.DeviceUtils;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class MoveWindowSessionQueue {

    private final Object mSessionLock = new Object();

    /**
     * Index 0 is the newest session, because offerSession inserts at the front.
     */
    private final List<MoveWindowSession> mOngoingSessions = new ArrayList<>();

    private MoveWindowSessionQueue() {
    }

    /**
     * The holder class is initialized on first use of getInstance, which gives a lazy singleton
     * that is created exactly once.
     */
    private static class InstanceHolder {
        private static final MoveWindowSessionQueue INSTANCE = new MoveWindowSessionQueue();
    }

    public static MoveWindowSessionQueue getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Before adding, drops completed sessions and turns off error toasts on the older ones still
     * present, so toasts stay enabled only on the newest session.
     */
    public void offerSession(MoveWindowSession session) {
        if (session == null) {
            return;
        }

        synchronized (mSessionLock) {
            mOngoingSessions.removeIf(MoveWindowSession::isCompleted);
            mOngoingSessions.forEach(inner -> inner.setShowErrorToast(false));
            mOngoingSessions.add(0, session);
            Logger.info("MoveWindowSessionQueue", "offerSession: " + mOngoingSessions.size());
        }
    }

    public void removeSession(MoveWindowSession session) {
        if (session == null) {
            return;
        }

        synchronized (mSessionLock) {
            mOngoingSessions.remove(session);
            Logger.info("MoveWindowSessionQueue", "removeSession: " + mOngoingSessions.size());
        }
    }

    /**
     * Scans newest first, so the first match is the most recently offered session of that type.
     */
    public Optional<MoveWindowSession> getTopSession(int type) {
        for (MoveWindowSession session : getOngoingSessions()) {
            if (session.isType(type)) {
                return Optional.ofNullable(session);
            }
        }

        return Optional.empty();
    }

    /**
     * Collects the task groups of sessions still moving away from destDevice, as decided by
     * getTemporaryRemovedTaskGroup; a null device gives an empty list.
     */
    public List<List<Task>> getMovingTaskGroups(EnhancedDeviceBasicInfo destDevice) {
        List<List<Task>> taskGroups = new ArrayList<>();
        if (destDevice == null) {
            return taskGroups;
        }

        for (MoveWindowSession session : getOngoingSessions()) {
            Optional<List<Task>> taskGroup = session.getTemporaryRemovedTaskGroup(destDevice);
            taskGroup.ifPresent(taskGroups::add);
        }

        printMovingTasks(destDevice, taskGroups);
        return taskGroups;
    }

    private List<MoveWindowSession> getOngoingSessions() {
        synchronized (mSessionLock) {
            return new ArrayList<>(mOngoingSessions);
        }
    }

    /**
     * Matches on the destination device in any state, as long as the session is still queued.
     */
    public List<MoveWindowSession> getMovingSession(EnhancedDeviceBasicInfo device) {
        List<MoveWindowSession> sessions = new ArrayList<>(8);
        if (device == null) {
            return sessions;
        }

        synchronized (mSessionLock) {
            for (MoveWindowSession session : mOngoingSessions) {
                if (DeviceUtils.isSameDevice(session.getToDevice(), device)) {
                    sessions.add(session);
                }
            }
        }

        return sessions;
    }

    /**
     * Builds the log line only when info logging is enabled; a task without a key is printed as a
     * placeholder.
     */
    private void printMovingTasks(EnhancedDeviceBasicInfo destDevice, List<List<Task>> taskGroups) {
        if (!Logger.isHwInfoEnable()) {
            return;
        }

        StringBuilder taskInfos = new StringBuilder(16);
        for (List<Task> group : taskGroups) {
            for (Task task : group) {
                if (task.key == null) {
                    taskInfos.append("empty_task ");
                } else {
                    taskInfos.append(task.key.id).append("(").append(task.key.displayId)
                        .append(") ");
                }
            }
        }

        Logger.info("MoveWindowSessionQueue", "printMovingTasks: "
            + AnonymizeUtils.anonymize(destDevice.getDeviceId()) + " movingTasks "
            + taskInfos.toString());
    }
}
