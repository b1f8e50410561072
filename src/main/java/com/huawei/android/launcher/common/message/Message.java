/*
 * Carries the Topic that MessageManager uses to route it.
 */
package com.huawei.android.launcher.common.message;

public class Message {

    private Topic mTopic;

    public Message(Topic topic) {
        mTopic = topic;
    }

    public Topic getTopic() {
        return mTopic;
    }
}
