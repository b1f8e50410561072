package com.huawei.hwddmp;

import android.util.Log;

import com.huawei.hwddmp.sessionservice.Session;

import java.util.concurrent.atomic.AtomicLong;

/**
 * ResponseWaiter instances keeps an unique sequence number and a Status object.
 * It is typically used to wait for a response for a packet.
 */

public class ResponseWaiter {
    /**
     * Starts at 1, giving each waiter a process-wide unique sequence.
     */
    private static final AtomicLong PACKET_COUNTER = new AtomicLong(1);
    private static final String TAG = "CtrlBus";
    private final Session session;
    private final long sequence;
    private final Object waitLock;
    private final long waitTime;
    private RStatus status;

    /**
     * Constructor
     *
     * @param session  the Session on which the waiter wait for the response
     * @param waitTime the maximum waiting time. Use 0 if deadline is not needed.
     */
    ResponseWaiter(Session session, long waitTime) {
        waitLock = new Object();
        sequence = PACKET_COUNTER.getAndIncrement();
        this.session = session;
        // Starts as TIMEOUT, so getStatus() reports a timeout if no unlock ever arrives.
        this.status = new RStatus(RStatus.Status.TIMEOUT, null);
        this.waitTime = waitTime;
    }

    /**
     * Get the unique sequence number of the waiter.
     */
    long getSequence() {
        return sequence;
    }

    /**
     * Get the lock object will be locked to block current thread.
     */
    Object getLock() {
        return waitLock;
    }

    /**
     * Get status, return a timeout if it's not updated by the unlocker.
     */
    public RStatus getStatus() {
        return status;
    }

    /**
     * update status and unblock it.
     */
    void unlock(RStatus status) {
        synchronized (waitLock) {
            this.status = status;
            waitLock.notifyAll();
        }
    }

    /**
     * Tell if the ResponseWaiter belongs to the session.
     */
    boolean belongsTo(Session session) {
        return this.session == session;
    }

    /**
     * Tell if the ResponseWaiter belongs to a host whose devId is the target.
     *
     * @param devId deviceId to be checked.
     * @return true for sharing the same deviceId, false for different.
     */
    boolean belongsTo(String devId) {
        return this.session == null || devId.equals(this.session.getPeerDeviceId());
    }

    /**
     * The caller must hold waitLock's monitor, or wait() throws IllegalMonitorStateException.
     */
    void block() {
        long start = System.currentTimeMillis();
        long deadline = start + waitTime;
        long now = start;
        // Any status set by the unlocker ends the wait early. Spurious wakeups keep
        // waiting out the remaining time. With waitTime 3000 and an unrelated wakeup at 1000ms, it
        // waits about 2000ms more.
        while ((now < deadline) || waitTime == 0) {
            try {
                // a wait time of 0 waits without a deadline
                waitLock.wait(waitTime == 0 ? 0 : deadline - now);
                Log.i(TAG, "unlock packet " + sequence + ", reason "
                        + status.status.name() + ", waited for "
                        + (System.currentTimeMillis() - now) + "ms");
            } catch (InterruptedException e) {
                // An interrupt ends the wait; the interrupt flag is kept for the caller.
                Log.e(TAG, "InterruptedException: " + e.getMessage());
                Thread.currentThread().interrupt();
                break;
            }

            if (status.status != RStatus.Status.TIMEOUT) {
                break;
            }

            now = System.currentTimeMillis();
        }
    }
}
