package com.dranovan.classifieds.app;

import java.util.ArrayDeque;

/**
 * Messages waiting to be shown to the user; each screen of the older layer shows and removes
 * them, oldest first, as it is created (activity/BaseActivity).
 */
public final class DisplayMessageQueue {
    private static final DisplayMessageQueue sInstance = new DisplayMessageQueue();

    private final ArrayDeque<String> mMessages = new ArrayDeque<>();

    private DisplayMessageQueue() {
    }

    public static DisplayMessageQueue getInstance() {
        return sInstance;
    }

    public synchronized boolean hasMessages() {
        return !mMessages.isEmpty();
    }

    /** The oldest message, taken off the queue; null when none waits. */
    public synchronized String getAndRemoveTopMessage() {
        return mMessages.poll();
    }
}
