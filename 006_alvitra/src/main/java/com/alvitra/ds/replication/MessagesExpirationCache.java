/*
 * Suppresses repeats of the same message within a time window. It also counts the suppressed
 * copies so they can be reported when the message next gets through. Each message maps to a
 * MessageInfo holding the window's start time and repeat count, and all access is synchronized on
 * the cache. addMessage decides whether a message passes and then calls cleanup. cleanup drops
 * stale entries, but runs at most once per cleanup interval.
 */
package com.alvitra.ds.replication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessagesExpirationCache {

    public interface Message {
    }

    /**
     * Per-message window state: timestamp is when the current window opened and count is how many
     * repeats have arrived since then.
     */
    public class MessageInfo {
        private long timestamp;
        private long count;

        public MessageInfo() {
            this.timestamp = System.currentTimeMillis();
            this.count = 0;
        }

        public MessageInfo(MessageInfo mi) {
            this.timestamp = mi.timestamp;
            this.count = mi.count;
        }

        /**
         * The count includes the call that closed the window. For example, with a 60000 ms
         * timeout, sends at 0 s, 10 s, 20 s and 70 s give count 3, and the text "Repeated 3 times
         * in last 70 seconds."
         */
        public String getRepeatedInfo() {
            if (count > 0)
                return "Repeated " + count + " times in last " + (System.currentTimeMillis() - this.timestamp)/1000 + " seconds.";
            else
                return "";
        }
    }

    private long expirationTimeout;
    private long expirationCleanupTimeout;

    public MessagesExpirationCache(long expirationTimeout, long expirationCleanupTimeout) {
        this.expirationTimeout = expirationTimeout;
        this.expirationCleanupTimeout = expirationCleanupTimeout;
    }

    /**
     * Starts at 0, so the first cleanup call always scans the map.
     */
    private long lastCleanupTime = 0;

    private Map<Message,MessageInfo> messages = new HashMap<>();

    /**
     * Returns null when the message falls inside its window and should be suppressed. Otherwise it
     * returns a detached snapshot for the caller to report, and for a first-seen message that
     * snapshot has count 0 and empty repeat text.
     */
    public synchronized MessageInfo addMessage(Message message) {
        try {
            MessageInfo info = messages.get(message);
            if (info == null) {
                messages.put(message, new MessageInfo());
                return new MessageInfo();
            } else
            if (System.currentTimeMillis() - info.timestamp > expirationCleanupTimeout) {
                try {
                    info.count ++;
                    return new MessageInfo(info);
                } finally {
                    // The finally clause runs after the copy is built, so the caller gets the old
                    // count while the map holds a new zero-count entry.
                    messages.put(message, new MessageInfo());
                }
            } else
            if (System.currentTimeMillis() - info.timestamp > expirationTimeout) {
                try {
                    info.count ++;
                    return new MessageInfo(info);
                } finally {
                    messages.put(message, new MessageInfo());
                }
            } else {
                // Inside the window, only the stored count grows, and that count appears in the
                // next snapshot returned.
                info.count ++;
                return null;
            }
        } finally {
            cleanup();
        }
    }

    public synchronized void cleanup() {
        // This throttles full scans to one per cleanup interval, because addMessage calls cleanup
        // on every message.
        if (System.currentTimeMillis() - lastCleanupTime <= expirationCleanupTimeout) {
            return;
        }

        long now = System.currentTimeMillis();

        Iterator<Map.Entry<Message,MessageInfo>> iterator = messages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Message,MessageInfo> entry = iterator.next();
            if (now - entry.getValue().timestamp > expirationTimeout) {
                iterator.remove();
            }
        }

        lastCleanupTime = System.currentTimeMillis();
    }
}
