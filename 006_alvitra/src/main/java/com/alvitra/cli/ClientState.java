package com.alvitra.cli;

/**
 * Whether a client context is started in this JVM: set on by its start, off by its shutdown.
 */
public final class ClientState {
    private static volatile boolean active;

    private ClientState() {
    }

    public static void setState(boolean state) {
        active = state;
    }

    public static boolean isActive() {
        return active;
    }
}
