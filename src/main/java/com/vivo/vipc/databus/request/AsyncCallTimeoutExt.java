/*
 * Adds a timeout to an AsyncCall. onSubscribe arms a Timeout with the given duration and
 * subscribes to the wrapped call through an inner Subscriber, which calls reached() before
 * forwarding the real response. If the Timeout instead reports a timeout or an error, the wrapped
 * call is unsubscribed and the caller gets a TIME_OUT or UNKNOW_ERROR response. Exceptions thrown
 * by the caller's subscriber are logged and swallowed on all three paths.
 */
package com.vivo.vipc.databus.request;

import com.vivo.vipc.databus.interfaces.AsyncCall;
import com.vivo.vipc.databus.interfaces.Subscriber;
import com.vivo.vipc.databus.utils.BusUtil;

import app.device.DevicePowerUtils;

public class AsyncCallTimeoutExt {
    private static final String TAG = "AsyncCallTimeoutExt";
    /**
     * Set once in the constructor, which rejects null.
     */
    private AsyncCall mAsyncCall;

    public AsyncCallTimeoutExt(AsyncCall asyncCall) {
        BusUtil.checkNull(asyncCall, "asyncCall is null");
        this.mAsyncCall = asyncCall;
    }

    public void onSubscribe(long timeout, Subscriber subscriber) {
        // Zero passes this check; a negative value throws before anything is armed or subscribed.
        if (timeout < 0)
            throw new IllegalArgumentException("timeout < 0: " + timeout);
        final Timeout timeoutControl = new Timeout();
        timeoutControl.timeout(timeout);
        DevicePowerUtils.logVipcDebug(TAG, "client onSubscribe--- subscriber= " + subscriber);
        timeoutControl.watch(new Timeout.CallBack() {
            @Override
            public void error(Exception e) {
                // Unsubscribes the wrapped call first, so it stops observing before the caller
                // sees the error response.
                AsyncCallTimeoutExt.this.unSubscribe();
                if (subscriber != null) {
                    try {
                        subscriber.onResponse(
                                Response.obtainError(Response.Code.UNKNOW_ERROR, "unknow error :" + e));
                    } catch (Throwable ex) {
                        DevicePowerUtils.logVipcErrorMessage(TAG, "client handle response"
                                + " onError exception: " + ex.getMessage());
                    }
                }
            }

            @Override
            public void timeout() {
                // Same order as the error path: stop the wrapped call, then deliver TIME_OUT.
                AsyncCallTimeoutExt.this.unSubscribe();
                if (subscriber != null) {
                    try {
                        subscriber.onResponse(
                                Response.obtainError(Response.Code.TIME_OUT, "request timeout"));
                    } catch (Throwable e) {
                        DevicePowerUtils.logVipcErrorMessage(TAG, "client handle response"
                                + " timeout exception: " + e.getMessage());
                    }
                }
            }
        });

        mAsyncCall.onSubscribe(new Subscriber() {
            @Override
            public void onResponse(Response response) {
                // Marks the Timeout as reached before the caller sees the response.
                timeoutControl.reached();
                // With a null subscriber the response is dropped, but the Timeout has still been
                // marked reached.
                if (subscriber != null) {
                    try {
                        subscriber.onResponse(response);
                    } catch (Throwable e) {
                        DevicePowerUtils.logVipcErrorMessage(TAG, "client handle response"
                                + " onSubscribe exception: " + e.getMessage());
                    }
                }
            }
        });
    }

    public void unSubscribe() {
        mAsyncCall.unSubscribe();
    }
}
