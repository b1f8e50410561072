/*
 * Keeps one process-wide map from topic key to subscriber list, and delivers each published
 * message to every subscriber registered under the same key. Messages and subscribers are matched
 * only by their Topic's key string. A null object, a null topic or an empty key makes every call
 * return without effect. onDestroy empties the map, so subscribers must register again afterwards.
 */
package com.huawei.android.launcher.common.message;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.CollectionUtil;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageManager {

    private static MessageManager sInstance = new MessageManager();

    /**
     * The lists are CopyOnWriteArrayList, so publishMessage can iterate over one while other
     * threads add or remove subscribers.
     */
    private ConcurrentHashMap<String, List<Subscriber>> mTopicSubcriperMap = new ConcurrentHashMap<>();

    private MessageManager() {

    }

    public static MessageManager getInstance() {
        return sInstance;
    }

    public void addSubscriber(Subscriber subscriber) {
        // A null subscriber or topic falls through to the empty string, which the next check
        // rejects.
        String topicKey = Optional.ofNullable(subscriber).map(Subscriber::getTopic).map(Topic::getKey).orElse("");
        if (TextUtils.isEmpty(topicKey)) {
            return;
        }
        List<Subscriber> subscribers;
        if (mTopicSubcriperMap.containsKey(topicKey)) {
            subscribers = mTopicSubcriperMap.get(topicKey);
        } else {
            subscribers = mTopicSubcriperMap.computeIfAbsent(topicKey, key -> new CopyOnWriteArrayList<>());
        }
        // Duplicates are skipped, so a subscriber registered twice still receives each message
        // once.
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
            mTopicSubcriperMap.put(topicKey, subscribers);
        }
    }

    public void removeSubscriber(Subscriber subscriber) {
        String topicKey = Optional.ofNullable(subscriber).map(Subscriber::getTopic).map(Topic::getKey).orElse("");
        if (TextUtils.isEmpty(topicKey)) {
            return;
        }
        if (mTopicSubcriperMap.containsKey(topicKey)) {
            List<Subscriber> subscribers = mTopicSubcriperMap.get(topicKey);
            if (subscribers.contains(subscriber)) {
                subscribers.remove(subscriber);
                mTopicSubcriperMap.put(topicKey, subscribers);
            }
        }
    }

    public void publishMessage(Message message) {
        String topicKey = Optional.ofNullable(message).map(Message::getTopic).map(Topic::getKey).orElse("");
        if (TextUtils.isEmpty(topicKey)) {
            return;
        }
        // If no list exists for the key, or the list is empty, the message is dropped.
        List<Subscriber> subscribers = mTopicSubcriperMap.get(topicKey);
        if (!CollectionUtil.isListEmpty(subscribers)) {
            subscribers.stream().forEach(subscriber -> subscriber.onReceiveMsg(message));
        }
    }

    public void onDestroy() {
        mTopicSubcriperMap.clear();
    }
}
