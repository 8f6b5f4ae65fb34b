/*
 * Stand-in for Firebase Cloud Messaging's topic subscriptions: keeps the set of topics this
 * process is subscribed to, in memory. Not Google's implementation.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    // The characters FCM documents as allowed in a topic name.
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9_.~%\\-]{1,900}");

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private static final Set<String> sTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Throws IllegalArgumentException for a name FCM would refuse. The task is already complete.
     */
    public Task<Void> subscribeToTopic(String topic) {
        checkTopic(topic);
        synchronized (sTopics) {
            sTopics.add(topic);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        checkTopic(topic);
        synchronized (sTopics) {
            sTopics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    private static void checkTopic(String topic) {
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
    }

    /**
     * Stand-in only: the topics subscribed to now, in the order they were first subscribed.
     */
    public static Set<String> standInGetSubscribedTopics() {
        synchronized (sTopics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(sTopics));
        }
    }

    /**
     * Stand-in only: forgets every subscription, for tests.
     */
    public static void standInReset() {
        synchronized (sTopics) {
            sTopics.clear();
        }
    }
}
