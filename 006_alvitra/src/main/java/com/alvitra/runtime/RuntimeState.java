package com.alvitra.runtime;

/**
 * Whether a node runtime is started in this JVM. The node's start sets it; a client context
 * refuses to start while it is on.
 */
public final class RuntimeState {
    private static volatile boolean active;

    private RuntimeState() {
    }

    public static void setState(boolean state) {
        active = state;
    }

    public static boolean isActive() {
        return active;
    }
}
