/*
 * Holds a Topic for registration; the base onReceiveMsg only reports whether a message carries
 * that same topic.
 */
package com.huawei.android.launcher.common.message;

public class Subscriber {

    private Topic mTopic;

    public Subscriber(Topic topic) {
        mTopic = topic;
    }

    public Topic getTopic() {
        return mTopic;
    }

    public boolean onReceiveMsg(Message message) {
        return message != null && message.getTopic() == getTopic();
    }
}
