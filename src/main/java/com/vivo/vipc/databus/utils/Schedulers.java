/*
 * Gives the SDK one process-wide Scheduler. Its io() executor is a single cached thread pool,
 * created when the class loads and shared by every caller. A cached pool reuses idle threads and
 * starts new ones on demand.
 */
package com.vivo.vipc.databus.utils;

import com.vivo.vipc.databus.interfaces.Scheduler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The default scheduler: one shared pool for io work.
 */
public final class Schedulers implements Scheduler {
    private static final Schedulers INSTANCE = new Schedulers();
    private final ExecutorService io = Executors.newCachedThreadPool();

    public static Schedulers getInstance() {
        return INSTANCE;
    }

    @Override
    public Executor io() {
        return io;
    }
}
