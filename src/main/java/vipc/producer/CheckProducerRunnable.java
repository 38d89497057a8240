/*
 * Checks whether the content provider with authority packageName + ".vipc" exists and reports the
 * result to a Handler. When the provider is missing, run reposts itself on that handler through an
 * ExponentialBackoff; this runnable is the backoff's retryRunnable, and run reads and updates the
 * backoff's fields directly. When the provider is found, or the retries run out, a message
 * carrying a pooled SomeArgs goes to the callback handler. recycle cancels any pending retry and
 * drops all references.
 */
package vipc.producer;

import static app.device.DevicePowerUtils.logVipcDebug;
import static app.device.DevicePowerUtils.logVipcErrorMessage;

import android.content.Context;
import android.os.Handler;

import com.vivo.vipc.common.database.constants.VipcDbConstants;

public class CheckProducerRunnable implements Runnable {
    public Context context;
    public Handler callbackHandler;
    public String producerPackage;
    public String authority;
    public ExponentialBackoff backoff;

    /**
     * The 5-second default becomes the backoff's initialDelay and producerBindInitialBackoffMills
     * becomes its maxDelay cap; run uses a fixed power of 2 when it computes each delay.
     */
    public CheckProducerRunnable(Context context, String producerPkgName, Handler hander,
                          long producerBindInitialBackoffMills, int producerBindMaximumBackoffs) {
        this.context = context;
        producerPackage = producerPkgName;
        authority = producerPackage + ".vipc";
        callbackHandler = hander;
        backoff = new ExponentialBackoff(ExponentialBackoff.DEFAULT_INITIAL_BACKOFF,
                producerBindInitialBackoffMills, 2, producerBindMaximumBackoffs,
                callbackHandler, this);
    }

    public void recycle() {
        logVipcDebug("CheckProducerRunnable", "recycle");
        if (backoff != null) {
            // stop the pending retry
            logVipcDebug("ExponentialBackoff", "stop");
            // The count is zeroed and the pending retry removed before any reference is nulled,
            // because removeCallbacks needs both the handler and the runnable.
            backoff.retryCount = 0;
            backoff.handler.removeCallbacks(backoff.retryRunnable);
            // release the backoff's references
            logVipcDebug("ExponentialBackoff", "recycle");
            if (backoff.retryRunnable != null) {
                backoff.retryRunnable = null;
            }
            if (backoff.handler != null) {
                backoff.handler = null;
            }
            backoff = null;
        }
        if (context != null) {
            context = null;
        }
        if (producerPackage != null) {
            producerPackage = null;
        }
        if (authority != null) {
            authority = null;
        }
        if (callbackHandler != null) {
            callbackHandler = null;
        }
    }

    @Override
    public void run() {
        if (VipcDbConstants.checkProviderExist(context, authority)) {
            logVipcDebug("CheckProducerRunnable", "run: producer exist for " + producerPackage);
            // Both outcome messages carry the package name in obj1 and 1002 in int1; the not-found
            // message also sets argi2 to -2 and argi3 to -1.
            SomeArgs args = SomeArgs.obtain();
            args.int1 = 1002;
            args.obj1 = producerPackage;
            // 10002: producer found
            callbackHandler.obtainMessage(10002, args).sendToTarget();
        } else {
            // After recycle, backoff is null, so no retry is scheduled here, and the null
            // callbackHandler check below ends the run.
            if (backoff != null) {
                logVipcDebug("ExponentialBackoff", "isInRange: mRetryCounter=" + backoff.retryCount
                        + ",mMaximumBackoffs=" + backoff.maxRetries);
                // -2 means retry without limit
                boolean inRange = backoff.retryCount < backoff.maxRetries || backoff.maxRetries == -2;
                logVipcDebug("ExponentialBackoff", "isInRange:" + inRange);
                if (inRange) {
                    logVipcDebug("CheckProducerRunnable", "run: producer not exist and retry for " + producerPackage);
                    // The counter is raised before the delay is computed, so the first retry uses
                    // 2^1. With an initialDelay of 5000 ms the bases are 10000, 20000 and 40000
                    // ms, each capped at maxDelay. With maxRetries 3, the runs at counts 0, 1 and
                    // 2 schedule retries, and the run at count 3 sends 10001.
                    backoff.retryCount = backoff.retryCount + 1;
                    long newDelay = Math.min(backoff.maxDelay,
                            (long) (backoff.initialDelay * (Math.pow(2, backoff.retryCount))));
                    // random delay between half and the full backoff
                    backoff.delay = (long) ((Math.random() + 1) / 2 * newDelay);
                    logVipcDebug("ExponentialBackoff", "notifyFailed: delay=" + backoff.delay);
                    backoff.handler.removeCallbacks(backoff.retryRunnable);
                    // Math.random is in [0, 1), so the delay lies between half of newDelay and
                    // just under newDelay; a base of 10000 ms gives 5000 to 9999 ms.
                    // removeCallbacks runs first so that at most one retry is pending.
                    backoff.handler.postDelayed(backoff.retryRunnable, backoff.delay);
                    return;
                }
            }
            if (callbackHandler == null) {
                logVipcErrorMessage("CheckProducerRunnable", "unexpected state, maybe we're already recycled");
                return;
            }
            logVipcDebug("CheckProducerRunnable", "run: producer not exist and retry max failed " + producerPackage);
            SomeArgs args = SomeArgs.obtain();
            args.int1 = 1002;
            args.argi2 = -2;
            args.argi3 = -1;
            args.obj1 = producerPackage;
            // 10001: producer not found after all retries
            callbackHandler.obtainMessage(10001, args).sendToTarget();
        }
    }

    @Override
    public String toString() {
        return "CheckProducerRunnable{" +
                "mContext=" + context +
                ", mProducerPkgName='" + producerPackage + '\'' +
                ", mAuthority='" + authority + '\'' +
                '}';
    }
}
