/*
 * Blocks the caller on a one-count latch until the subscribed callback stores the first response,
 * which turns an AsyncCall into a SyncCall.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.SyncCall;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs an AsyncCall and waits for its first answer, at most 3 s.
 */
public class SyncCallImp implements SyncCall {
    private final AsyncCall asyncCall;

    public SyncCallImp(AsyncCall asyncCall) {
        this.asyncCall = asyncCall;
    }

    @Override
    public Response execute() {
        CountDownLatch latch = new CountDownLatch(1);
        // A one-slot array lets the lambda hand its result out. The latch's countdown makes that
        // write visible to the waiting thread.
        Response[] result = new Response[1];
        asyncCall.onSubscribe(response -> {
            result[0] = response;
            latch.countDown();
        });
        try {
            // On timeout the subscription is dropped and a TIME_OUT error is returned in place of
            // an answer.
            if (!latch.await(3, TimeUnit.SECONDS)) {
                asyncCall.unSubscribe();
                return Response.obtainError(Response.Code.TIME_OUT, "request timeout");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see it.
            Thread.currentThread().interrupt();
            return Response.obtainError(Response.Code.UNKNOW_ERROR, "interrupted");
        }
        return result[0];
    }
}
