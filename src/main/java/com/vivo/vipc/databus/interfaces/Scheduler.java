package com.vivo.vipc.databus.interfaces;

import java.util.concurrent.Executor;

/**
 * Where the bus does its storage and parsing work.
 */
public interface Scheduler {
    Executor io();
}
