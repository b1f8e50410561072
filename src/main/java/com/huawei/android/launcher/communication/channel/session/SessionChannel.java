/*
 * Wraps one open session as a channel. The constructor reads the peer device id from the session
 * and marks the channel opened. Outgoing bytes go straight to the session, and incoming bytes go
 * to whichever channel listener is set on the base class.
 */
package com.huawei.android.launcher.communication.channel.session;

import com.huawei.android.launcher.communication.channel.AbsChannel;
import com.huawei.android.launcher.communication.channel.ChannelListener;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hwddmp.sessionservice.Session;

import java.util.Locale;

/**
 * A class for session channel
 */
public class SessionChannel extends AbsChannel {
    private static final String TAG = "SessionChannel";
    private String mDeviceId;
    private Session mSession;

    /**
     * Constructor function
     *
     * @param session session instance
     */
    public SessionChannel(Session session) {
        if (session != null) {
            mSession = session;
            mDeviceId = mSession.getPeerDeviceId();
            // Only a non-null session opens the channel. With null, the flag keeps the base
            // class's value and sendBytes takes its error path.
            mIsChannelOpened.compareAndSet(false, true);
        } else {
            Logger.err(TAG, "mSession == null");
        }
    }

    @Override
    public int sendBytes(byte[] bytes) {
        if (mSession != null && mIsChannelOpened.get()) {
            return mSession.sendBytes(bytes);
        }
        Logger.err(TAG, String.format(Locale.ROOT,
            "sendBytes error, deviceId: %s, mSession: %s, mIsChannelOpened: %s",
            AnonymizeUtils.anonymize(mDeviceId), mSession, mIsChannelOpened.get()));
        // -1 reports failure to the caller. With an open session, the session's own send result is
        // returned instead.
        return -1;
    }

    @Override
    public void onBytesReceived(byte[] bytes) {
        Logger.info(TAG, String.format(Locale.ROOT,
            "receive bytes from device: %s", AnonymizeUtils.anonymize(mDeviceId)));
        // Copied to a local so that the null check and the call use the same listener, even if it
        // is replaced concurrently.
        ChannelListener channelListener = mChannelListener;
        if (channelListener != null) {
            channelListener.onBytesReceived(bytes);
        }
    }
}
