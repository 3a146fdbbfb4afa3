package com.draralio.sdk.common.executor.handler;

import com.draralio.sdk.common.executor.Dispatcher;

/**
 * Runs tasks on a {@link Dispatcher}'s thread.
 */
public class YLCoroutineScope {
    public static final YLCoroutineScope instance = new YLCoroutineScope();

    /** Runs the task on the dispatcher's thread once delayMillis have passed. */
    public void executeTime(Dispatcher dispatcher, Runnable task, long delayMillis) {
        dispatcher.handler().postDelayed(task, delayMillis);
    }
}
