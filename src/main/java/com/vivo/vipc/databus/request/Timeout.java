/*
 * One-shot watchdog on the main looper. watch() stores the callback and posts the fire runnable
 * after the set delay, and reached() clears the callback and cancels the post. Call timeout(long)
 * before watch(), since the delay otherwise stays zero.
 */
package com.vivo.vipc.databus.request;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls back timeout() when reached() has not come within the time given.
 */
public class Timeout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long timeoutMs;
    private CallBack callBack;
    private final Runnable fire = () -> {
        // The callback is cleared before it runs, so it fires at most once per watch.
        CallBack back = callBack;
        callBack = null;
        if (back != null) {
            back.timeout();
        }
    };

    public void timeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void watch(CallBack callBack) {
        this.callBack = callBack;
        try {
            handler.postDelayed(fire, timeoutMs);
        } catch (Exception e) {
            this.callBack = null;
            callBack.error(e);
        }
    }

    public void reached() {
        callBack = null;
        handler.removeCallbacks(fire);
    }

    public interface CallBack {
        void error(Exception e);

        void timeout();
    }
}
