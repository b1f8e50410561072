/*
 * Stand-in for com.huawei.hwddmp.sessionservice.Session of the distributed session SDK, which no
 * registry serves: one end of a session with a peer device. SessionService links the two ends of a
 * session to a nearby device that the host plays: what one end sends, the other end's session server
 * hears as bytes (on the bus's thread); a closed end, or one never linked, sends nothing. The
 * streamed send / recv are not carried.
 */
package com.huawei.hwddmp.sessionservice;

import java.util.Locale;

public class Session {
    /**
     * Returned by the send and receive calls: there is no link to a peer.
     */
    public static final int ERR_NO_LINK = -1;

    /**
     * Per-session buffer a receiver keeps between reads.
     */
    public interface IDataCache {
    }

    private final String mMySessionName;
    private final String mPeerSessionName;
    private final String mPeerDeviceId;
    private final String mGroupId;
    private final int mRouteType;
    private final boolean mIsServerSide;
    private final int mBusVersion;
    private volatile long mChannelId;
    private IDataCache mDataCache;
    private volatile Session mPeer;
    private ISessionListener mListener;

    Session(String mySessionName, String peerSessionName, String peerDeviceId, String groupId,
            int routeType, boolean isServerSide, int busVersion) {
        mMySessionName = mySessionName;
        mPeerSessionName = peerSessionName;
        mPeerDeviceId = peerDeviceId;
        mGroupId = groupId;
        mRouteType = routeType;
        mIsServerSide = isServerSide;
        mBusVersion = busVersion;
        mChannelId = -1L;
    }

    /**
     * Links this end, heard by listener, to the other end of the session.
     */
    void link(long channelId, Session peer, ISessionListener listener) {
        mChannelId = channelId;
        mPeer = peer;
        mListener = listener;
    }

    ISessionListener getListener() {
        return mListener;
    }

    Session getPeer() {
        return mPeer;
    }

    void close() {
        mChannelId = -1L;
    }

    public boolean isAlive() {
        return mChannelId != -1L;
    }

    public String getMySessionName() {
        return mMySessionName;
    }

    public String getPeerSessionName() {
        return mPeerSessionName;
    }

    public String getPeerDeviceId() {
        return mPeerDeviceId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public int getRouteType() {
        return mRouteType;
    }

    public boolean isServerSide() {
        return mIsServerSide;
    }

    public int getBusVersion() {
        return mBusVersion;
    }

    /**
     * -1 once the session is closed.
     */
    public long getChannelId() {
        return mChannelId;
    }

    public IDataCache getDataCache() {
        return mDataCache;
    }

    public void setDataCache(IDataCache cache) {
        mDataCache = cache;
    }

    /**
     * No cipher runs here, so encryption adds nothing.
     */
    public int getEncryptOverhead() {
        return 0;
    }

    public int encrypt(byte[] src, int srcOffset, int len, byte[] dst, int dstOffset) {
        System.arraycopy(src, srcOffset, dst, dstOffset, len);
        return len;
    }

    public int decrypt(byte[] src, int srcOffset, int len, byte[] dst, int dstOffset) {
        System.arraycopy(src, srcOffset, dst, dstOffset, len);
        return len;
    }

    /**
     * @return 0 when sent, else an error code
     */
    public int sendBytes(byte[] data) {
        Session peer = mPeer;
        if (data == null || !isAlive() || peer == null || !peer.isAlive()) {
            return ERR_NO_LINK;
        }
        byte[] copy = data.clone();
        SessionService.deliver(() -> peer.mListener.onBytesReceived(peer, copy));
        return 0;
    }

    /**
     * @return the number of bytes sent, else an error code
     */
    public long send(byte[] data, int offset, int len) {
        return ERR_NO_LINK;
    }

    /**
     * @return the number of bytes read, else an error code
     */
    public int recv(byte[] buffer, int offset, int len) {
        return ERR_NO_LINK;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "Session{channel=%d, route=%d, server=%b, bus=%d}",
                mChannelId, mRouteType, mIsServerSide, mBusVersion);
    }
}
