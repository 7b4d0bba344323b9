package com.alvitra.lib.concurrent;

/**
 * A named daemon thread of the fabric.
 */
public class FabricThread extends Thread {

    public FabricThread(String name, Runnable task) {
        super(task, name);
        setDaemon(true);
    }
}
