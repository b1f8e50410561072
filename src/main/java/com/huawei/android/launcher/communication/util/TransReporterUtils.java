package com.huawei.android.launcher.communication.util;

import android.content.Context;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.communication.entry.ChannelResult;
import com.huawei.android.launcher.reporter.ReporterUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Reports failed transfers between devices (a session that would not open, bytes that could not
 * be sent) as HiView events, with the JSON that ChannelResult builds for each.
 */
public final class TransReporterUtils {
    /**
     * Event ids of this project's own choosing, next to the hop events of HopTagReporter.
     */
    private static final int EVENT_OPEN_SESSION_RESULT = 4006;
    private static final int EVENT_SEND_BYTES_RESULT = 4007;
    private static final String TAG = "TransReporterUtils";

    private TransReporterUtils() {
    }

    public static void reportOpenSessionResult(ChannelResult channelResult) {
        if (channelResult != null) {
            report(EVENT_OPEN_SESSION_RESULT, channelResult.toOpenSessionString());
        }
    }

    public static void reportSendBytesResult(ChannelResult channelResult) {
        if (channelResult != null) {
            report(EVENT_SEND_BYTES_RESULT, channelResult.toSendByteString());
        }
    }

    private static void report(int eventId, String content) {
        Context context = Optional.ofNullable(CastProxyManagerHelper.getCastProxyManager())
                .map(ICastProxyManager::getApplication)
                .orElse(null);
        if (context == null) {
            Logger.warn(TAG, "no application to report event " + eventId + ": " + content);
            return;
        }
        ReporterUtils.reportStringData(context, eventId, content);
    }
}
