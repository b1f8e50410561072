/*
 * Stand-in for com.huawei.hwddmp.sessionservice.ISessionListener of the distributed session SDK,
 * which no registry serves: what a session server hears about its sessions.
 */
package com.huawei.hwddmp.sessionservice;

public interface ISessionListener {
    int onSessionOpened(Session session);

    void onSessionClosed(Session session);

    void onMessageReceived(Session session, byte[] data);

    void onBytesReceived(Session session, byte[] data);

    boolean onDataAvailable(Session session, int dataLen);
}
