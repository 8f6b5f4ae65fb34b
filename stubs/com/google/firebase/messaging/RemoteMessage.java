/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message's data payload, built
 * with RemoteMessage.Builder. Not Google's implementation.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final String mTo;
    private final Map<String, String> mData;

    private RemoteMessage(String to, Map<String, String> data) {
        mTo = to;
        mData = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    /** The data payload; empty, never null, when the message has none. */
    public Map<String, String> getData() {
        return mData;
    }

    public String getTo() {
        return mTo;
    }

    public static class Builder {
        private final String mTo;
        private final Map<String, String> mData = new LinkedHashMap<>();

        public Builder(String to) {
            mTo = to;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        /** Replaces the whole payload. */
        public Builder setData(Map<String, String> data) {
            mData.clear();
            mData.putAll(data);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mTo, mData);
        }
    }
}
