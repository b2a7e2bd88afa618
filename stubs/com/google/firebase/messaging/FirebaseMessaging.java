// Stand-in for Firebase Cloud Messaging's topic subscriptions: it keeps the topics subscribed.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> subscribed = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to topic. */
    public synchronized void subscribeToTopic(String topic) {
        subscribed.add(topic);
    }

    /** Unsubscribes from topic. */
    public synchronized void unsubscribeFromTopic(String topic) {
        subscribed.remove(topic);
    }

    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(subscribed);
    }
}
