package com.vivo.vipc.consumer.api;

/**
 * Told when a consumer fetches more often than the SDK allows.
 */
public interface ConsumerExceptionHandler {
    void tooHeavyFetch(int fetchCount);
}
