/*
 * Tells a system awareness content provider that the launcher opened a service of a given type,
 * provided at least one of two system-property feature flags is on. The flags are read once when
 * the class loads. Each call moves to a worker thread and checks that the provider exists. It then
 * serializes two nested object trees with Gson, a session with a unique message id and a content
 * block carrying the event type, and passes both as strings in a Bundle to the provider's
 * "sendMessage" call.
 */
package com.huawei.android.launcher.utils.external;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.gson.Gson;
import com.huawei.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AwarenessNotifier {
    /**
     * Target of both the validity check and the provider call; both sendMessage calls use it.
     */
    private static final Uri AWARENESS_URI = Uri.parse("content://com.huawei.hiai.awareness.externalData");
    /**
     * Read once at class initialization, so changing the property at runtime has no effect until
     * the process restarts.
     */
    private static final boolean IS_PAYMENT_ENABLE = SystemPropertiesEx.getBoolean("hw_mc.hivision.intelligent_payment_enable", false);
    private static final boolean IS_BACK_SCAN_ENABLE =
        SystemPropertiesEx.getBoolean("hw_mc.hivision.intelligent_back_scan_code_enable", false);
    /**
     * Last id handed out, shared by every sender and only read or written inside the synchronized
     * getNextMessageId.
     */
    private static long mLastMessageId;

    /**
     * 通知小艺感知启动应用
     *
     * @param context   上下文
     * @param eventType 应用类型
     */
    public static void sendMessage(final Context context, final int eventType) {
        // 支付或反扫码功能均未开启时不发送消息
        if (!IS_PAYMENT_ENABLE && !IS_BACK_SCAN_ENABLE) {
            // Leaving here avoids scheduling a background task at all when the feature is off.
            return;
        }
        // The provider call is a cross-process call, so it runs on the thread pool rather than the
        // caller's thread.
        ThreadPoolManager.executeRunnable(() -> {
            // If the awareness provider is not installed or not reachable, the event is dropped
            // without logging.
            if (!ProviderCallUtils.isValid(context, AWARENESS_URI)) {
                return;
            }
            // Kept so the second log line can report how long serialization plus the provider call
            // took.
            long start = System.currentTimeMillis();
            Logger.info(
                "AwarenessNotifier",
                String.format(
                    Locale.ENGLISH,
                    "sendMessage type=%d start=%d",
                    eventType,
                    start
                )
            );
            // 消息的一级目录
            String session = new Gson().toJson(new Session(getNextMessageId()));
            // 消息的二级目录
            String dataContent = new Gson().toJson(new DataContent(eventType));
            // The provider reads the two JSON strings from the "session" and "content" keys.
            Bundle bundle = new Bundle();
            bundle.putString("session", session);
            bundle.putString("content", dataContent);
            // The fourth argument is null, so the provider receives no string argument, only the
            // bundle.
            ProviderCallUtils.providerCall(context, AWARENESS_URI, "sendMessage", null, bundle);
            Logger.info(
                "AwarenessNotifier",
                String.format(Locale.ENGLISH, "sendMessage cost=%d", System.currentTimeMillis() - start)
            );
        }, "AwarenessNotifier.sendMessage");
    }

    /**
     * Produces strictly increasing ids based on the wall clock; e.g. last=1000, now=1000 gives
     * 1001, a second call still at now=1000 gives 1002, and a call at now=1005 gives 1005.
     */
    private static synchronized String getNextMessageId() {
        long now = System.currentTimeMillis();
        // Covers calls within the same millisecond and a clock set backwards, so ids never repeat.
        if (now <= mLastMessageId) {
            mLastMessageId++;
        } else {
            mLastMessageId = now;
        }
        return String.valueOf(mLastMessageId);
    }

    /**
     * First-level JSON object; the SerializedName values are the keys written, not the Java field
     * names.
     */
    private static class Session {
        // 消息Id
        @SerializedName("messageId")
        private final String mMessageId;
        // 消息的名字
        @SerializedName("messageName")
        private final String mMessageName;
        // 消息的版本
        @SerializedName("messageVersion")
        private final String mMessageVersion;
        // 应用的包名
        @SerializedName("packageName")
        private final String mPackageName;

        /**
         * Only the id varies per message; name, version and package are fixed values.
         */
        Session(String messageId) {
            this.mMessageId = messageId;
            this.mMessageName = "serviceVisit";
            this.mMessageVersion = "1.1";
            this.mPackageName = "com.huawei.android.launcher";
        }

        @Override
        public String toString() {
            return "Session: messageId=" + mMessageId + " messageName" + mMessageName
                + " messageVersion=" + mMessageVersion + " packageName=" + mPackageName;
        }
    }

    /**
     * Second-level JSON object: a content version plus a "contentDatas" array that always holds
     * exactly one entry.
     */
    private static class DataContent {
        // 消息的版本
        @SerializedName("contentVersion")
        private final String mContentVersion;
        // 消息的数据内容
        @SerializedName("contentDatas")
        private final List<ContentData> mContentDataList;

        /**
         * Capacity 1 matches the single ContentData added below.
         */
        DataContent(int type) {
            this.mContentDataList = new ArrayList<>(1);
            this.mContentVersion = "2.1";
            mContentDataList.add(new ContentData(type));
        }

        @Override
        public String toString() {
            return "DataContent: mContentVersion=" + mContentVersion;
        }

        /**
         * One array element: a header map naming the event and a payload built from the same type.
         */
        private static class ContentData {
            // 消息的内容标识头
            @SerializedName("header")
            private final Map<String, String> mHeader;
            // 消息数据
            @SerializedName("payload")
            private final Payload mPayload;

            ContentData(int type) {
                this.mHeader = new HashMap<>(8);
                mHeader.put("namespace", "event");
                mHeader.put("name", "serviceVisit");
                this.mPayload = new Payload(type);
            }

            @Override
            public String toString() {
                return "ContentData： mHeader=" + mHeader + " mPayload=" + mPayload;
            }

            /**
             * Innermost JSON object holding three maps: common info, visit info and click info.
             */
            private static class Payload {
                // 事件的公共信息
                @SerializedName("eventCommonInfo")
                private final Map<String, String> mEventCommonInfo;
                // 触达的服务信息
                @SerializedName("serviceVisitInfo")
                private final Map<String, String> mServiceVisitInfo;
                // 点击服务信息
                @SerializedName("clickServiceInfo")
                private final Map<String, Integer> mClickServiceInfo;

                /**
                 * For type 5 the maps serialize to timeZone "" with createTime as the current
                 * epoch milliseconds as a string, visitType "click", and serviceType 5 as a
                 * number.
                 */
                Payload(int type) {
                    this.mEventCommonInfo = new HashMap<>(8);
                    mEventCommonInfo.put("timeZone", "");
                    mEventCommonInfo.put("createTime", String.valueOf(System.currentTimeMillis()));
                    this.mServiceVisitInfo = new HashMap<>(1);
                    mServiceVisitInfo.put("visitType", "click");
                    this.mClickServiceInfo = new HashMap<>(1);
                    mClickServiceInfo.put("serviceType", type);
                }

                @Override
                public String toString() {
                    return "mEventCommonInfo=" + mEventCommonInfo + " mServiceVisitInfo" + mServiceVisitInfo
                        + " mClickServiceInfo=" + mClickServiceInfo;
                }
            }
        }
    }
}
