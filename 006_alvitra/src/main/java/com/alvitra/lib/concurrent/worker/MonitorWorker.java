package com.alvitra.lib.concurrent.worker;

import com.alvitra.Trace;
import com.alvitra.lib.concurrent.FabricThreadManager;
import com.alvitra.sef.FabricException;

/**
 * A worker thread that runs {@link #doExecute()} each time it is notified on itself, and at the
 * latest each timeout, until it is stopped.
 */
public abstract class MonitorWorker implements Runnable {
    private final Thread thread;
    private volatile long timeout;
    private volatile boolean stopped;
    private boolean waiting;

    protected MonitorWorker(String name, String description, long timeout) throws FabricException {
        setTimeout(timeout);
        thread = FabricThreadManager.getInstance().createThread(name, description, this);
    }

    /** A timeout that is not positive is refused. */
    public void setTimeout(long timeout) throws FabricException {
        if (timeout <= 0) {
            throw new FabricException("Timeout " + timeout + " of worker must be positive.");
        }
        this.timeout = timeout;
    }

    protected abstract void doExecute() throws FabricException, InterruptedException;

    /** Starts the thread and returns once it waits, so no notification is missed. */
    public void start() {
        thread.start();
        synchronized (this) {
            while (!waiting) {
                try {
                    wait();
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void stop() {
        stopped = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public void join(int millis) {
        try {
            thread.join(millis);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                synchronized (this) {
                    waiting = true;
                    notifyAll();
                    wait(timeout);
                }
                if (!stopped) {
                    doExecute();
                }
            } catch (InterruptedException exception) {
                return;
            } catch (FabricException | RuntimeException exception) {
                Trace.logException(this, exception, false);
            }
        }
    }
}
