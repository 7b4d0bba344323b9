package com.alvitra.lib.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs a task in its own thread and waits for its result at most a timeout.
 */
public class TaskExecutor<R> {

    /** The task's result; what the task throws is thrown here, and a TimeoutException after the timeout. */
    public R execute(ExecutedTask<R, ?> task, Object parameter, long timeout) throws Throwable {
        @SuppressWarnings("unchecked")
        ExecutedTask<R, Object> runnable = (ExecutedTask<R, Object>) task;
        CompletableFuture<R> result = new CompletableFuture<>();
        FabricThread thread = FabricThreadManager.getInstance().createThread(
                task.getType() + ":" + task.getName(), task.getDescription(), () -> {
                    try {
                        result.complete(runnable.execute(parameter));
                    } catch (Throwable exception) {
                        result.completeExceptionally(exception);
                    }
                });
        thread.start();
        try {
            return result.get(timeout, TimeUnit.MILLISECONDS);
        } catch (ExecutionException exception) {
            throw exception.getCause();
        } catch (TimeoutException exception) {
            thread.interrupt();
            throw exception;
        }
    }
}
